// Stand-in for the PubMatic SDK's rewarded ad listeners: AdEventBase's calls do nothing until overridden.
package listeners;

import sdk.AdError;

public class AdListeners {
    public static class AdEventBase {
        public void onAdFailed(Object ad, AdError error) {
        }
    }
}
