// Stands in for the maker's in-house app-wall SDK's gift / app-wall display, not served here: shows nothing.
package com.prisario.appwall.display;

import android.app.Activity;
import android.content.Context;

import com.prisario.appwall.GiftEntity;

public class GiftActivity {

    /**
     * Page 0 is the gift page, 1 the app wall; with no gift list there is nothing to open.
     */
    public static void open(Context context, int page) {
    }

    /**
     * Shows no gift dialog; the runnable runs at once, as after the dialog is closed.
     */
    public static void show(Activity activity, GiftEntity gift, Runnable onClose) {
        if (onClose != null) {
            onClose.run();
        }
    }
}
