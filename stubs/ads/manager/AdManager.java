// Stands in for the maker's in-house ad SDK manager (AdMob request settings), not served here.
package ads.manager;

import com.google.android.gms.ads.AdRequest;

public class AdManager {
    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** The SDK's own rate prompt when the store review can't be shown; there is none here. */
    public static void onRateFallback() {
    }
}
