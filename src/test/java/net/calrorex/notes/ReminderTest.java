/*
 * Holds the note, work-query and run helpers that ReminderRepeatTest also uses, plus one
 * end-to-end test of a daily reminder. The test starts the program, which also installs
 * WorkManager, and writes a note straight to the database. It opens the editor and reaches the
 * reminder dialog through the overflow popup, picking tomorrow at 18:00 with a daily repeat. Then
 * it checks, in order: the stored alert and repeat type, the work's due time, the notification the
 * run posts, the alert moved on one day with new work queued, and the delete button cancelling it.
 */
package net.calrorex.notes;

import static net.calrorex.notes.ProgramStart.findList;
import static net.calrorex.notes.EditorTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.prisario.richeditorlibrary.editor.EditorContentFactory;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.task.notes.R;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.dao.NoteDao;
import app.dialog.ReminderDialog;
import app.prefs.store.NoteUtils;

/** A15: a daily reminder set in the reminder dialog is enqueued, fires, moves on a day and can be cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    static Note createNote(String title) {
        Note note = NoteUtils.createNote();
        note.setTitle(title);
        // Only the first entry is replaced with the title. The notification checks below expect
        // the title as its heading and the given text as its body.
        List<DataEntity> content = EditorContentFactory.createTextList("bring the insurance card");
        content.get(0).setText(title);
        note.setData(NoteRawJsonUtil.toJson(content));
        NoteDao.getInstance().createNote(note, new ArrayList<>());
        return note;
    }

    /** The pending or blocked reminder work of the note (its tag is the note id). */
    static List<WorkInfo> pendingWork(Context context, long noteId) throws Exception {
        List<WorkInfo> pending = new ArrayList<>();
        // The reminder work is tagged with the note id as a string. isFinished() is true for
        // SUCCEEDED, FAILED and CANCELLED, so ENQUEUED, RUNNING and BLOCKED work is kept.
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag(String.valueOf(noteId)).get()) {
            if (!info.getState().isFinished()) {
                pending.add(info);
            }
        }
        return pending;
    }

    /** Runs the work now, as WorkManager does once its delay is met. */
    static void runWork(Context context, WorkInfo info) {
        // Starts the work by id without waiting for its delay. ProgramStart.initWorkManager makes
        // its executors run tasks on the calling thread, and the idle then runs anything the work
        // posted to the main looper.
        WorkManagerImpl.getInstance(context).startWork(info.getId().toString());
        ProgramStart.idle();
    }

    /** Waits until the editor has bound the note. */
    static NoteEditActivity openEditor(long noteId) throws Exception {
        Intent intent = NoteEditActivity.getEditIntent(RuntimeEnvironment.getApplication(), noteId);
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s until the list shows at least two rows. On timeout it returns the
        // editor anyway, and later lookups fail instead.
        while (((RecyclerView) editor.findViewById(R.id.recyclerView)).getChildCount() < 2 && System.currentTimeMillis() < end) {
            ProgramStart.idle();
            Thread.sleep(20);
        }
        return editor;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dailyReminderFiresAndMovesOn() throws Exception {
        ProgramStart.startMain();
        Context context = RuntimeEnvironment.getApplication();
        Note note = createNote("Dentist");

        // The editor's overflow menu: its reminder button opens the reminder dialog.
        NoteEditActivity editor = openEditor(note.getId());
        ReminderDialog dialog = openReminderDialog(editor);
        View root = dialog.getView();
        // The choices are tomorrow, 18:00, and then the repeat picker. The picker is a separate
        // dialog, so its list is found through the latest shown dialog. Row 1 is daily, as the
        // next assertion confirms.
        root.findViewById(R.id.reminder_date_tomorrow).performClick();
        root.findViewById(R.id.reminder_time_18).performClick();
        root.findViewById(R.id.set_repeat).performClick();
        ListView repeats = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        repeats.performItemClick(repeats.getChildAt(1), 1, 1);
        ProgramStart.idle();
        assertEquals(context.getString(R.string.note_reminder_dialog_repeat_daily),
                ((TextView) root.findViewById(R.id.repeat_type)).getText().toString());
        // The class runs in native graphics mode, so the saved PNG holds real drawn pixels.
        ProgramStart.screenshot(dialog.getDialog().getWindow().getDecorView(), "reminder-dialog");
        root.findViewById(R.id.dialog_button_ok).performClick();
        ProgramStart.idle();

        Calendar expected = Calendar.getInstance();
        // Example: at 10:15 on 3 March this gives 4 March 18:00:00 plus the current milliseconds.
        // Those milliseconds are never zeroed, so both sides are divided by 1000 and compared in
        // whole seconds.
        expected.setTimeInMillis(System.currentTimeMillis() + 60000L);
        expected.add(Calendar.DAY_OF_MONTH, 1);
        expected.set(Calendar.HOUR_OF_DAY, 18);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        long alert = NoteDao.getInstance().getNote(note.getId()).getAlertDate();
        assertEquals(expected.getTimeInMillis() / 1000, alert / 1000);
        assertEquals(1, NoteDao.getInstance().getNote(note.getId()).getRepeatType());

        List<WorkInfo> pending = pendingWork(context, note.getId());
        assertEquals(1, pending.size());
        WorkSpec spec = WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao()
                .getWorkSpec(pending.get(0).getId().toString());
        // periodStartTime plus initialDelay is when WorkManager will first run the work. It must
        // fall within 5 s of the stored alert.
        assertTrue(Math.abs(spec.periodStartTime + spec.initialDelay - alert) < 5000);

        runWork(context, pending.get(0));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is posted with the note id, cast to int, as its notification id.
        Notification notification = shadowOf(manager).getNotification((int) note.getId());
        assertNotNull(notification);
        assertEquals("Dentist", shadowOf(notification).getContentTitle().toString());
        assertEquals("bring the insurance card", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NoteEditActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(note.getId(), open.getLongExtra("noteId", -1));

        // 86400000 ms is 24 hours. The daily repeat moves the stored alert by exactly that amount
        // from the alert that fired.
        assertEquals(alert + 86400000L, NoteDao.getInstance().getNote(note.getId()).getAlertDate());
        pending = pendingWork(context, note.getId());
        assertEquals(1, pending.size());
        // The next occurrence must be waiting in the queue, not running or blocked.
        assertEquals(WorkInfo.State.ENQUEUED, pending.get(0).getState());

        // Opened again, the dialog edits the reminder; its delete button cancels the work.
        openReminderDialog(editor).getView().findViewById(R.id.dialog_button_delete).performClick();
        ProgramStart.idle();
        assertTrue(pendingWork(context, note.getId()).isEmpty());
    }

    private static ReminderDialog openReminderDialog(NoteEditActivity editor) throws Exception {
        press(editor.findViewById(R.id.menu_more));
        ProgramStart.idle();
        // The overflow menu is a PopupWindow, so it is found as the application's latest popup and
        // not as a dialog.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.add_reminder).performClick();
        // The dialog is shown as a fragment tagged DialogReminder, and its view exists only once
        // the transaction has run. This loop therefore idles and retries for up to 5 s before
        // giving up.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ProgramStart.idle();
            ReminderDialog dialog = (ReminderDialog) editor.getSupportFragmentManager().findFragmentByTag("DialogReminder");
            if (dialog != null && dialog.getView() != null) {
                return dialog;
            }
        }
        throw new AssertionError("no reminder dialog");
    }
}
