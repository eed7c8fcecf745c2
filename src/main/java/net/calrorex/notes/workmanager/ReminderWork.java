/*
 * Posts a reminder notification for a note and keeps repeating reminders going. scheduleReminder
 * queues a one-time WorkManager request that carries the note id as input data and is tagged with
 * that id. When the work runs, doWork loads the note, shows its notification, and works out the
 * next alert date from the repeat type. It then saves the note, queues a new request for repeating
 * notes, and posts two events on AppEventBus so other screens reload.
 */
package net.calrorex.notes.workmanager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.example.richeditorlibrary.utils.RichTextConverter;
import com.task.notes.R;

import notes.common.core.data.NoteDataManager;

import java.util.concurrent.TimeUnit;

import net.calrorex.notes.entity.Note;
import net.calrorex.notes.tool.AppEventBus;
import net.calrorex.notes.tool.NoteTitleFormatter;
import net.calrorex.notes.tool.ViewUtils;
import net.calrorex.notes.ui.NoteEditActivity;

//提醒消息
public class ReminderWork extends Worker {

    public ReminderWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(Note note) {
        Notification.Builder localBuilder;
        // From Android O a builder needs a channel id, so a channel named with the package name is
        // created first and the builder then uses that same id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = android.app.NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(getApplicationContext().getPackageName(), "A", importance);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            localBuilder = new Notification.Builder(getApplicationContext(), getApplicationContext().getPackageName());
        } else {
            localBuilder = new Notification.Builder(getApplicationContext());
        }

        localBuilder.setSmallIcon(R.mipmap.notification_icon);
        String title;
        // With a title, the title becomes the heading and the plain text of the content becomes
        // the body. Without a title, the content is turned into a title and no body is set; with
        // no content either, a fixed "no details" string is used.
        if (!TextUtils.isEmpty(note.getTitle())) {
            title = note.getTitle();
            localBuilder.setContentTitle(title);
            if (!TextUtils.isEmpty(note.getContent())) {
                title = RichTextConverter.toPlainText(getApplicationContext(), ViewUtils.parseContent(note.getContent()));
                localBuilder.setContentText(title);
            }
        } else {
            if (!TextUtils.isEmpty(note.getContent())) {
                title = RichTextConverter.toPlainText(getApplicationContext(), ViewUtils.parseContent(note.getContent()));
                title = NoteTitleFormatter.formatTitle(getApplicationContext(), title);
            } else {
                String text_no_details = getApplicationContext().getString(R.string.note_list_show_title_no_details);
                title = text_no_details;
            }
            localBuilder.setContentTitle(title);
        }
        localBuilder.setShowWhen(true);
        localBuilder.setOngoing(true);
        localBuilder.setTicker(getApplicationContext().getString(R.string.notification_new_news));
        localBuilder.setDefaults(3);
        localBuilder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            localBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        // The "NOTE" extra carries the note id, and the custom action lets NoteEditActivity tell
        // that it was opened from a notification.
        Intent localIntent = new Intent(getApplicationContext(), NoteEditActivity.class);
        localIntent.setAction("INTENT_ACTION_NOTIFICATION");
        localIntent.putExtra("hideEnterAd", true);//隐藏点击通知时出现的插屏广告
        localIntent.putExtra("NOTE", note.getId());
        localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The request code comes from elapsedRealtime, so each reminder gets its own PendingIntent
        // and FLAG_UPDATE_CURRENT does not replace the note-id extra of an earlier one.
        PendingIntent localPendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) SystemClock.elapsedRealtime(), localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        localBuilder.setContentIntent(localPendingIntent);
        localBuilder.setAutoCancel(true);

        // The note id is cut down to an int and used as the notification id. A later reminder for
        // the same note replaces its earlier notification.
        int notificationId = (int) note.getId();
        //FLAG_AUTO_CANCEL 表示点击通知后自动清除；
        // FLAG_ONGOING_EVENT
        // 通知放置在正在运行,不能清除
        localBuilder.build().flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, localBuilder.build());
    }

    /**
     * Queues one run of doWork for noteId, with no constraints. The tag is the decimal id, for
     * example 42 gives "42".
     */
    public static void scheduleReminder(long noteId, long alertTimeInMS) {
        Constraints constraints = new Constraints.Builder().build();
        /*
        核心库中包含以下类型的约束：

NetworkType：定义要遵循的网络连接方式。
BatteryNotLow：指定设备是否应该具有足够的电量，不会在“不足”时运行。
RequiresCharging：指定设置是否插上电源。类似于 Android 6.0（API 级别 23）中的
 DEVICE_IDLE 状态，它允许应用执行高耗电操作，例如在维护期间备份数据。
DeviceIdle: 指定设备是否是空闲状态。如果设置为 true，会申请应用在允许范围内
 根据“打盹”模式的调度周期来运行。当设备不处于闲置状态时运行可能会导致电池耗电量。
StorageNotLow：指定设备上可用空间是否不宜过低。
         */
        Data.Builder builder = new Data.Builder();
        builder.putString("intent_data_work_input_key", "intent_data_work_input_value");
        // doWork reads the note id back under this same key.
        builder.putLong("INPUT_KEY_NOTE_ID", noteId);
        Data data = builder.build();
        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder1;
        builder1 = new OneTimeWorkRequest.Builder(ReminderWork.class);
        builder1.setConstraints(constraints);
        builder1.setInputData(data);
        builder1.addTag(noteId + "");
        // The value passed is the milliseconds from now to the alert time. For example, an alert
        // one hour ahead gives 3600000, and an alert time already in the past gives a negative
        // number.
        builder1.f((alertTimeInMS - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        OneTimeWorkRequest localWorkRequest = builder1.build();
        WorkManager.getInstance().b(localWorkRequest);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Data inputDatas = getInputData();
        // If the key is missing, the id falls back to 0.
        long noteId = inputDatas.getLong("INPUT_KEY_NOTE_ID", (long) 0);
        //处理通知
        Note note = NoteDataManager.getInstance().getNote(noteId);
        // The notification is shown before the alert date changes, so it reflects the reminder
        // that just fired.
        showNotification(note);

        long newAlertDate = 0;
        // The next date is counted from the stored alert date, not from now, so the time of day
        // stays the same. Type 1 adds 86400000 ms (24 hours), type 2 adds 604800000 ms (7 days),
        // and types 3 and 4 add a calendar month or year. Type 0, or any other value, leaves the
        // date at 0.
        switch (note.getRepeatType()) {
            case 0:
                newAlertDate = 0;//不提醒啦-不重复的数据，不需要重新安排闹铃通知
                note.setAlertDate(0);
                break;
            case 1:
                newAlertDate = note.getAlertDate() + 86400000L;
                break;
            case 2:
                newAlertDate = note.getAlertDate() + 604800000L;
                break;
            case 3:
                newAlertDate = ViewUtils.addOneMonth(note.getAlertDate());
                break;
            case 4:
                newAlertDate = ViewUtils.addOneYear(note.getAlertDate());
                break;
        }

        //更新提醒时间
        note.setAlertDate(newAlertDate);
        // The note is saved before rescheduling and before the events are posted, so listeners
        // reload the new alert date.
        NoteDataManager.getInstance().updateNote(note);

        // Each repeating reminder queues only the next occurrence, and that run queues the one
        // after it.
        if (note.getRepeatType() > 0) {
            //不是不重复-就需要重新安排下次闹铃通知
            scheduleReminder(note.getId(), newAlertDate);
        }

        // Two separate events go out, one for updated note data and one asking views to refresh.
        notes.common.core.event.NotesUpdateEvent notesEvent = new notes.common.core.event.NotesUpdateEvent();
        AppEventBus.getInstance().post(notesEvent);

        notes.common.core.event.NotesRefreshEvent notifyEvent = new notes.common.core.event.NotesRefreshEvent();
        AppEventBus.getInstance().post(notifyEvent);

        //Indicate whether the work finished successfully with the Result
        Data.Builder builder = new Data.Builder();
        builder.putString("intent_data_work_input_key", "intent_data_work_input_value");
        return ListenableWorker.Result.d(builder.build());
    }
}
