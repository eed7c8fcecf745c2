// Stands in for the older version's in-house privacy-consent SDK, not served here: consent counts as given.
package com.prisario.privacy;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class PrivacyManager {

    public static boolean shouldShow(Context context) {
        return false;
    }

    /**
     * Shows no notice and hands on at once as if the user agreed.
     */
    public static void show(Activity activity, ViewGroup root, boolean firstStart, int color, PrivacyCallback callback) {
        if (callback != null) {
            callback.onAgreed();
        }
    }
}
