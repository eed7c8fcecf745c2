// Stands in for the maker's in-house ad SDK's interstitial request base, not served here.
package app.ads.request;

import android.app.Activity;

/** A request to show an interstitial; the stand-in controller only ever closes it. */
public class InterstitialRequest {
    protected final Activity activity;
    private Runnable onClose;

    public InterstitialRequest(Activity activity) {
        this.activity = activity;
    }

    public InterstitialRequest setOnClose(Runnable onClose) {
        this.onClose = onClose;
        return this;
    }

    /** Ends the request as a closed ad does: the caller's continuation runs. */
    public void close() {
        if (onClose != null) {
            onClose.run();
        }
    }
}
