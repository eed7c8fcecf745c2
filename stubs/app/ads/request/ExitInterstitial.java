// Stands in for the maker's in-house ad SDK's exit interstitial request, not served here.
package app.ads.request;

import android.app.Activity;

public class ExitInterstitial extends InterstitialRequest {
    public ExitInterstitial(Activity activity) {
        super(activity);
    }
}
