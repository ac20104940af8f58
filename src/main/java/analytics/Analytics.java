package analytics;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.ads.AdError;

import ads.AdManager;

/**
 * Writes the app's events to the Android log, and opens screens.
 */
public class Analytics {
    public static final String TAG = "Analytics";

    public static void logEvent(long value, String detail, String error, String event) {
        Log.i(TAG, event + " value=" + value + " detail=" + detail + " error=" + error);
    }

    /**
     * Starts the intent when there is one (for a result with request 1001 when startAsResult),
     * then finishes the activity when finish is set.
     */
    public static void openScreen(Activity activity, Intent intent, boolean startAsResult, boolean finish) {
        if (intent != null) {
            if (startAsResult) {
                activity.startActivityForResult(intent, 1001);
            } else {
                activity.startActivity(intent);
            }
        }
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Shows an interstitial first; once it is closed or fails, does what openScreen does.
     */
    public static void openWithFbAd(Activity activity, Intent intent, boolean startAsResult, boolean finish) {
        AdManager.getInstance().showInterstitial(activity, new AdManager.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                openScreen(activity, intent, startAsResult, finish);
            }

            @Override
            public void onAdError(AdError error) {
                openScreen(activity, intent, startAsResult, finish);
            }
        });
    }
}
