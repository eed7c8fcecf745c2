// Stands in for the maker's in-house ad SDK's main-screen interstitial request, not served here.
package app.ads.request;

import android.app.Activity;

public class MainInterstitial extends InterstitialRequest {
    private boolean cancelable;

    public MainInterstitial(Activity activity) {
        super(activity);
    }

    public MainInterstitial setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}
