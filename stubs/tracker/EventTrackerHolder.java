// Stand-in for the PubMatic SDK's shared event tracker of an app.
package tracker;

import android.content.Context;

public class EventTrackerHolder {
    private static EventTrackerHolder instance;

    public static synchronized EventTrackerHolder getInstance(Context context) {
        if (instance == null) {
            instance = new EventTrackerHolder();
        }
        return instance;
    }
}
