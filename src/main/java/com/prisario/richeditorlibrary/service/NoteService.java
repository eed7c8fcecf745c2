/*
 * Keeps a quick-note notification in the status bar. Callers start the service through
 * launchAction with one of two actions. onStartCommand either posts the notification or cancels it
 * by its fixed id, then stops that start. Tapping the notification's body opens a new text note.
 * Its two buttons open a new checklist, or a new text note with the recorder, each through its own
 * PendingIntent built by createNoteIntent.
 */
package com.prisario.richeditorlibrary.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.task.notes.R;

import app.common.IntentUtils;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Label;

/**
 * 通知栏快捷记事：常驻通知，点击或按钮直接新建笔记
 */
public class NoteService extends Service {
    /**
     * Posting again rebuilds the notification under the same id, so it replaces the one already
     * shown.
     */
    public static final String ACTION_UPDATE_NOTIFICATION = "action_update_notification";
    /**
     * Cancels the notification posted under NOTIFICATION_ID.
     */
    public static final String ACTION_EXIT = "action_exit";
    /**
     * On Android 8 and later the channel is created before each post; creating an existing channel
     * again keeps the importance the user set.
     */
    private static final String CHANNEL_ID = "quick_note";
    // Negative, so it never meets a reminder notification, which is keyed by the note id.
    private static final int NOTIFICATION_ID = -1001;

    /**
     * Each call delivers one intent to onStartCommand; any other action string only stops that
     * start.
     */
    public static void launchAction(Context context, String action) {
        Intent intent = new Intent(context, NoteService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not a bound service; it works only through started commands.
        return null;
    }

    /**
     * Each action is handled once and the service stops; the notification stays because it is
     * ongoing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated like an unknown action: nothing is posted or cancelled.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_UPDATE_NOTIFICATION.equals(action)) {
            showNotification();
        } else if (ACTION_EXIT.equals(action)) {
            getNotificationManager().cancel(NOTIFICATION_ID);
        }
        // stopSelf(startId) stops the service only if this is the latest start, so a newer pending
        // command still runs.
        stopSelf(startId);
        // Each command is a one-off, so the service is not restarted after it is killed.
        return START_NOT_STICKY;
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The create modes are the editor's: 1 a text note, 2 a checklist; the record button opens a
     * text note with the recorder.
     */
    private PendingIntent createNoteIntent(int requestCode, int createMode, boolean record) {
        Intent intent = NoteEditActivity.getCreateIntent(this, Label.ALL_NOTE, createMode);
        IntentUtils.applyLaunchOptions(intent, true, true);
        if (record) {
            intent.putExtra("openRecordOnCreate", true);
        }
        // The distinct request codes keep the three PendingIntents apart. With equal codes and
        // FLAG_UPDATE_CURRENT, intents that differ only in extras would share one PendingIntent,
        // and the last extras would win.
        return IntentUtils.getActivityPendingIntent(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification() {
        NotificationManager manager = getNotificationManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            // No launcher badge for a notification that is always on screen.
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
        // Request codes 1, 2 and 3 are used once each: the body opens a text note, and the actions
        // open a checklist and a text note with the recorder. Ongoing with auto-cancel off means
        // neither a swipe nor a tap removes it; ACTION_EXIT does.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.shortcut_create_note))
                .setContentIntent(createNoteIntent(1, 1, false))
                .addAction(R.drawable.shortcut_create_note_list, getString(R.string.shortcut_create_note_list),
                        createNoteIntent(2, 2, false))
                .addAction(R.drawable.shortcut_create_note_record, getString(R.string.shortcut_create_note_record),
                        createNoteIntent(3, 1, true))
                .setShowWhen(false)
                .setOngoing(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
