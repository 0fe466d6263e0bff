// Stand-in for the PubMatic SDK's ad web view: a WebView with a back-press handler.
package webview;

import android.content.Context;
import android.webkit.WebView;

public class AdWebView extends WebView {
    public Object backPress;

    public AdWebView(Context context) {
        super(context);
    }

    public static AdWebView create(Context context) {
        return new AdWebView(context);
    }

    public void setWebViewBackPress(Object backPress) {
        this.backPress = backPress;
    }
}
