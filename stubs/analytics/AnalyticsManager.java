// Stand-in for the PubMatic SDK's analytics manager (com.pubmatic.sdk), under the name the project uses:
// one instance that holds the URL configuration it is given.
package analytics;

import analyticsconfig.UrlConfig;

public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public volatile UrlConfig urlConfig;

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }
}
