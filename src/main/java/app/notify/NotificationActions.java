/*
 * Supplies, for a given Context, the PendingIntents a notification fires for its previous,
 * play/pause, close, next and content actions.
 */
package app.notify;

import android.app.PendingIntent;
import android.content.Context;

public interface NotificationActions {
    PendingIntent getPreviousIntent(Context context);

    PendingIntent getPlayPauseIntent(Context context);

    PendingIntent getCloseIntent(Context context);

    PendingIntent getNextIntent(Context context);

    PendingIntent getContentIntent(Context context);
}
