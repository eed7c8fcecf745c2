package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.prisario.richeditorlibrary.service.NoteService;

import net.calrorex.notes.activity.NoteEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.store.AppSettings;

/** A28: with the quick note on, the program's start posts the ongoing notification; its buttons open a new note. */
@RunWith(RobolectricTestRunner.class)
public class QuickNoteTest {

    private static Notification runService(Intent intent, NotificationManager manager) {
        Robolectric.buildService(NoteService.class, intent).create().startCommand(0, 1);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void startPostsQuickNoteNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().setNotificationEnabled(true);
        ProgramStart.startMain();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NoteService.class.getName(), start.getComponent().getClassName());
        assertEquals(NoteService.ACTION_UPDATE_NOTIFICATION, start.getAction());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = runService(start, manager);
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NoteEditActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("createMode", 0));
        Intent list = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(2, list.getIntExtra("createMode", 0));
        Intent record = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertTrue(record.getBooleanExtra("openRecordOnCreate", false));

        assertNull(runService(new Intent(app, NoteService.class).setAction(NoteService.ACTION_EXIT), manager));
    }
}
