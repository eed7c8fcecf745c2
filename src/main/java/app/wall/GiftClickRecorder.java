package app.wall;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, per package, how often its gift was clicked, the last click time and the title it had.
 */
public class GiftClickRecorder {
    private static final String PREFS_NAME = "gift_click_record";

    public static void record(Context context, String packageName, String title) {
        if (packageName == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putInt(packageName + "_count", prefs.getInt(packageName + "_count", 0) + 1)
                .putLong(packageName + "_time", System.currentTimeMillis())
                .putString(packageName + "_title", title)
                .apply();
    }
}
