// Stands in for the maker's in-house ad SDK's feature interstitial request, not served here.
package app.ads.request;

import android.app.Activity;

public class FeatureInterstitial extends InterstitialRequest {
    private final String feature;
    private int position;
    private int delay;

    public FeatureInterstitial(Activity activity, String feature) {
        super(activity);
        this.feature = feature;
    }

    public FeatureInterstitial setPosition(int position) {
        this.position = position;
        return this;
    }

    public FeatureInterstitial setDelay(int delay) {
        this.delay = delay;
        return this;
    }
}
