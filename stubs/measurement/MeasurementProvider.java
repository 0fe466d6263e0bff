// Stand-in for the PubMatic SDK's viewability measurement (Open Measurement) session: friendly obstructions.
package measurement;

import android.view.View;

public interface MeasurementProvider {
    void addFriendlyObstructions(View view, ObstructionPurpose purpose);

    enum ObstructionPurpose { CLOSE_AD }
}
