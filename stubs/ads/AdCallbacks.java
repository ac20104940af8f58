/*
 * Stand-in for the ad network's interstitial callbacks (see ads.AdManager; nothing calls them here).
 */
package ads;

import aderror.InterstitialError;

public class AdCallbacks {
    public interface Listener {
        void onInterstitialShown();

        void onInterstitialDismissed();

        void onInterstitialFailed(InterstitialError error);

        void onAdCompleted();

        void onAdImpression();
    }
}
