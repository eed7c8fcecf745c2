package com.prisario.richeditorlibrary.model.workmanager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.task.notes.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.cloudsync.SyncManager;
import app.common.EventBus;
import app.common.IntentUtils;
import app.common.RingtonePlayer;
import app.dao.NoteDao;
import app.prefs.store.AppSettings;
import app.prefs.store.PlainTextExporter;
import events.ReminderEvent;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.tool.ViewUtils;

/**
 * 提醒消息：到点时发出通知，重复提醒则安排下一次
 */
public class ReminderWork extends Worker {
    private static final String INPUT_KEY_NOTE_ID = "INPUT_KEY_NOTE_ID";

    public ReminderWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * One unique work per note, so a new time replaces the pending one.
     */
    private static String getWorkName(long noteId) {
        return "reminder_" + noteId;
    }

    public static void enqueueReminder(Context context, long noteId, long alertTime) {
        enqueue(context, noteId, alertTime, ExistingWorkPolicy.REPLACE);
    }

    /**
     * The delay is measured from now; a past alert time runs at once. The tag is the note id in
     * decimal.
     */
    private static void enqueue(Context context, long noteId, long alertTime, ExistingWorkPolicy policy) {
        Data data = new Data.Builder()
                .putLong(INPUT_KEY_NOTE_ID, noteId)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ReminderWork.class)
                .setConstraints(new Constraints.Builder().build())
                .setInputData(data)
                .addTag(String.valueOf(noteId))
                .setInitialDelay(alertTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(getWorkName(noteId), policy, request);
    }

    public static void cancelReminder(Context context, Note note) {
        WorkManager.getInstance(context).cancelUniqueWork(getWorkName(note.getId()));
    }

    /**
     * Enqueues the work again for every note whose reminder is still ahead.
     */
    public static void rescheduleAll(Context context) {
        List<Note> notes = NoteDao.getInstance().queryNotesByLabel(Label.REMIND_NOTE);
        for (Note note : notes) {
            enqueueReminder(context, note.getId(), note.getAlertDate());
        }
    }

    /**
     * Repeat types: 0 once, 1 daily, 2 weekly, 3 monthly, 4 yearly. The next date counts from the
     * previous alert time, not from now, so a late run does not shift the schedule. Once and any
     * other value give 0, no further reminder.
     */
    private static long getNextAlertDate(long alertDate, int repeatType) {
        switch (repeatType) {
            case 1:
                return alertDate + 86400000L;
            case 2:
                return alertDate + 604800000L;
            case 3:
                return ViewUtils.addOneMonth(alertDate);
            case 4:
                return ViewUtils.addOneYear(alertDate);
            default:
                return 0;
        }
    }

    /**
     * One notification per note, keyed by the note id, which opens the note when tapped.
     */
    private void showNotification(Note note) {
        Context context = getApplicationContext();
        // All reminders share one channel whose id is the package name.
        String channelId = context.getPackageName();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.reminders), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }

        // With a title, the plain text of the content becomes the body. Without one, the content
        // is the title, or the no-details string when the content is empty too.
        CharSequence text = new PlainTextExporter(context, note).buildSpannedContent();
        String title;
        if (!TextUtils.isEmpty(note.getTitle())) {
            title = note.getTitle();
        } else if (!TextUtils.isEmpty(text)) {
            title = text.toString();
            text = null;
        } else {
            title = context.getString(R.string.note_list_show_title_no_details);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle(title)
                .setShowWhen(true)
                .setTicker(context.getString(R.string.notification_new_news))
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                // Ongoing stops the user from swiping it away, and auto-cancel clears it on tap.
                .setOngoing(true)
                .setAutoCancel(true);
        if (!TextUtils.isEmpty(text)) {
            builder.setContentText(text);
        }

        Intent intent = NoteEditActivity.getNoteIntent(context, note);
        intent.putExtra("hideEnterAd", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // A request code taken from elapsedRealtime keeps each reminder's PendingIntent distinct.
        int requestCode = (int) SystemClock.elapsedRealtime();
        builder.setContentIntent(IntentUtils.getActivityPendingIntent(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // The editor opens the reminder dialog for this extra and clears the notification itself.
        Intent editIntent = NoteEditActivity.getNoteIntent(context, note);
        editIntent.putExtra("hideEnterAd", true);
        editIntent.putExtra("openOnAddReminder", true);
        editIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.addAction(R.drawable.vector_menu_reminder_edit, context.getString(R.string.edit_reminder),
                IntentUtils.getActivityPendingIntent(context, requestCode + 1, editIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // A later reminder for the same note replaces the earlier one.
        manager.notify((int) note.getId(), builder.build());
    }

    @NonNull
    @Override
    public Result doWork() {
        long noteId = getInputData().getLong(INPUT_KEY_NOTE_ID, 0L);
        Note note = NoteDao.getInstance().getNote(noteId);
        // The note was deleted after the work was enqueued.
        if (note == null) {
            return Result.success();
        }
        showNotification(note);
        // The channel is silent; the ringtone picked in the reminder dialog plays on the alarm
        // stream instead, and opening the note stops it.
        RingtonePlayer.getInstance().playRingtone(getApplicationContext(), AppSettings.getInstance().getRingtoneUri());

        long newAlertDate = getNextAlertDate(note.getAlertDate(), note.getRepeatType());
        note.setAlertDate(newAlertDate);
        // The new date is stored before rescheduling, so the data store already holds it when the
        // next run reads the note.
        NoteDao.getInstance().batchSetAlert(Collections.singletonList(note), newAlertDate, note.getRepeatType());
        if (newAlertDate > 0) {
            // This work is still running under the same name: the next one waits for it to end.
            enqueue(getApplicationContext(), noteId, newAlertDate, ExistingWorkPolicy.APPEND_OR_REPLACE);
        }

        // Events are posted after the update, so listeners see the new alert date.
        EventBus.getInstance().post(new ReminderEvent(noteId, newAlertDate));
        EventBus.getInstance().notifyStart();
        SyncManager.startSyncDefault();
        return Result.success();
    }
}
