// Stands in for the maker's in-house ad SDK's ad-choice dialog, not served here: shows nothing.
package app.dialog;

import android.app.Activity;

public class AdLauncher {
    /** No dialog is shown, so no choice is made and the listener is not called. */
    public static void show(Activity activity, AdDialogConfig config) {
    }
}
