// Stand-in for the PubMatic SDK's analytics URL configuration (com.pubmatic.sdk), under the name the project uses.
package analyticsconfig;

import java.net.URL;

public class UrlConfig {
    public URL url;
}
