/*
 * Builds intents and PendingIntents that launch the app's screens, broadcasts and services. The
 * launcher intent opens WelcomeActivity as a new task and carries the extra that hides the entry
 * ad. Each PendingIntent factory takes its flag set from CacheStore.getPendingFlags().
 */
package app.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import util.CacheStore;
import net.calrorex.notes.activity.WelcomeActivity;

public class IntentUtils {

    /**
     * A new intent with the same action, data, component, flags and extras; null gives an empty
     * intent.
     */
    public static Intent copyIntent(Intent intent) {
        return intent == null ? new Intent() : new Intent(intent);
    }

    /**
     * setFlags replaces any flags the intent already had, so newTask removes earlier flags instead
     * of adding to them. hideSplash sets the "hideEnterAd" extra to true.
     */
    public static void applyLaunchOptions(Intent intent, boolean newTask, boolean hideSplash) {
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        if (hideSplash) {
            intent.putExtra("hideEnterAd", true);
        }
    }

    /**
     * The PendingIntent flags come from CacheStore.getPendingFlags(), as they do in the broadcast
     * and service factories.
     */
    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, CacheStore.getPendingFlags());
    }

    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, CacheStore.getPendingFlags());
    }

    public static Intent createLauncherIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, WelcomeActivity.class);
        applyLaunchOptions(intent, true, true);
        return intent;
    }

    /**
     * From API 26 the service is started as a foreground service, so it must call startForeground
     * soon after it starts. Older versions use a plain service PendingIntent.
     */
    public static PendingIntent getServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {
        int pendingFlags = CacheStore.getPendingFlags();
        if (Build.VERSION.SDK_INT >= 26) {
            return PendingIntent.getForegroundService(context, requestCode, intent, pendingFlags);
        }
        return PendingIntent.getService(context, requestCode, intent, pendingFlags);
    }
}
