// Stands in for the maker's in-house ad SDK controller (interstitial / enter ads), not served here: shows no ads.
package app.ads;

import android.app.Activity;
import android.content.Context;

import app.ads.request.InterstitialRequest;

/**
 * Keeps the enter-ad flags the program sets and reads, and shows nothing: every show request
 * is answered by running its close callback at once, so the caller goes on as after a closed ad.
 */
public class AdController {
    private static final AdController instance = new AdController();

    private boolean enterAdShown;

    public static AdController getInstance() {
        return instance;
    }

    public void init(Context context, AdConfigBuilder config) {
    }

    public void preload() {
    }

    public boolean isEnterAdShown() {
        return enterAdShown;
    }

    /** No enter ad is ever shown, so the flag changes nothing. */
    public void setEnterAdEnabled(boolean enabled) {
    }

    public void setHideEnterAd(boolean hide) {
    }

    /** The SDK's purchase page; purchases go through the billing screens of the program instead. */
    public void openPurchase() {
    }

    public void disableAds() {
    }

    public void showAd(String adUnit, InterstitialRequest request) {
        request.close();
    }

    public void showPendingAd(Activity activity, Runnable onClose) {
        if (onClose != null) {
            onClose.run();
        }
    }
}
