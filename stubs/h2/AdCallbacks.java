/*
 * Stand-in for the ad network's interstitial callbacks (see ads.AdManager; nothing calls them here).
 */
package h2;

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
