/*
 * Stand-in for the ad network: there is none here, so banners stay empty, no interstitial loads,
 * and showing one reports onAdError to its listener.
 */
package ads;

import android.app.Activity;
import android.view.View;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;

public class AdManager {
    public static AdManager instance;

    public interface AdListener {
        void onAdLoaded();

        void onAdShown();

        void onAdClicked();

        void onAdClosed();

        void onAdError(AdError error);
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    public void loadBanner(Activity activity, View container, AdSize size) {
    }

    public void loadInterstitial(Activity activity, AdListener listener) {
    }

    public void showInterstitial(Activity activity, AdListener listener) {
        listener.onAdError(new AdError(AdError.NO_FILL, "No ad to show"));
    }
}
