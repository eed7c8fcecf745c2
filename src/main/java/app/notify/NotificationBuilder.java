/*
 * Base for notification builders. The constructor keeps the context, looks up the system
 * NotificationManager and stores the compact flag for subclasses, and create always returns an
 * AudioItemStyle. Callers then call build with a NotificationActions that supplies the
 * PendingIntents for the notification's actions.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.notify.style.AudioItemStyle;

public abstract class NotificationBuilder {
    protected final boolean compact;
    protected Context context;
    protected NotificationManager manager;

    protected NotificationBuilder(Context context, boolean compact) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.compact = compact;
    }

    public static NotificationBuilder create(Context context, boolean compact) {
        return new AudioItemStyle(context, compact);
    }

    public abstract Notification build(NotificationActions actions);
}
