// Stands in for the Google Mobile Ads SDK's LoadAdError (play-services-ads), not served here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** What every load answers here: there is no ad server, so no fill. */
    static LoadAdError noFill() {
        return new LoadAdError(3, "No fill: ads are not served in this build.", "com.google.android.gms.ads");
    }
}
