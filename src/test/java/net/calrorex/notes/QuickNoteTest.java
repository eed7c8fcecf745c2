/*
 * Drives the program from its main screen through the drawer to settings, flips the quick-note
 * preference, and then plays the system's part by building and running the service that the click
 * started. It checks the posted notification's flag and texts, and the intents behind the tap and
 * its two buttons. The application shadow's queue of started services is shared state across the
 * steps. It is cleared before each action so that the next read returns the service that action
 * asked for. A later startMain must send the update action, and a second click must leave no
 * notifications.
 */
package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.prisario.richeditorlibrary.service.NoteService;
import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A28: the settings switch turns the ongoing quick-note notification on and off; its buttons open a new note. */
@RunWith(RobolectricTestRunner.class)
public class QuickNoteTest {

    /** Runs the service the switch asked for, as the system would; returns how many notifications are posted. */
    private static int runStartedService(Application app, NotificationManager manager) {
        // Takes the oldest queued service intent. Callers clear the queue first, so this is the
        // intent sent by the click just made.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NoteService.class.getName(), start.getComponent().getClassName());
        // Runs create and then one start command with flags 0 and start id 1. The count read
        // afterwards is therefore what the service left posted: 1 after switching on and 0 after
        // switching off.
        Robolectric.buildService(NoteService.class, start).create().startCommand(0, 1);
        return shadowOf(manager).getAllNotifications().size();
    }

    @Test
    public void settingPostsQuickNoteNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MainActivity main = ProgramStart.startMain();
        main.openDrawer();
        ProgramStart.idle();
        main.findViewById(R.id.left_menu_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ProgramStart.idle();
        // Drops anything queued by the drawer and settings start-up, so the read inside
        // runStartedService sees only the switch's request.
        shadowOf(app).clearStartedServices();

        settings.findViewById(R.id.pref_notification).performClick();
        assertEquals(1, runStartedService(app, manager));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("New note", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("New checklist", notification.actions[0].title.toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NoteEditActivity.class.getName(), tap.getComponent().getClassName());
        // The tap asks for createMode 1, the first action asks for 2, and the second action sets
        // openRecordOnCreate instead.
        assertEquals(1, tap.getIntExtra("createMode", 0));
        assertEquals(2, shadowOf(notification.actions[0].actionIntent).getSavedIntent().getIntExtra("createMode", 0));
        assertTrue(shadowOf(notification.actions[1].actionIntent).getSavedIntent().getBooleanExtra("openRecordOnCreate", false));

        // The tapped notification opens the editor on a new, empty note.
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, tap).setup().get();
        ProgramStart.idle();
        // Built from the tap intent, which carries no note id, the editor must stay open rather
        // than finish.
        assertFalse(editor.isFinishing());

        // While it is on, each start of the program posts it again.
        shadowOf(app).clearStartedServices();
        ProgramStart.startMain();
        // Read straight from the queue without running the service: a plain program start while
        // the setting is on must queue ACTION_UPDATE_NOTIFICATION.
        assertEquals(NoteService.ACTION_UPDATE_NOTIFICATION, shadowOf(app).getNextStartedService().getAction());

        shadowOf(app).clearStartedServices();
        settings.findViewById(R.id.pref_notification).performClick();
        // The same switch clicked again turns the setting off, and the service it starts must
        // leave no notification posted.
        assertEquals(0, runStartedService(app, manager));
    }
}
