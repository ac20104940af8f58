/*
 * Stand-in for the ad network's interstitial error (see ads.AdManager).
 */
package aderror;

public class InterstitialError {
    public final String message;

    public InterstitialError(String message) {
        this.message = message;
    }
}
