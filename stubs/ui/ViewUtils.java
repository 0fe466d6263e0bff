// Stand-in for the PubMatic SDK's view helpers: an image view with an id and a drawable.
package ui;

import android.content.Context;
import android.widget.ImageView;

public class ViewUtils {
    public static ImageView createImageView(Context context, int id, int drawable) {
        ImageView view = new ImageView(context);
        view.setId(id);
        view.setImageResource(drawable);
        return view;
    }
}
