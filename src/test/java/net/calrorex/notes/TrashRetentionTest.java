/*
 * Backdates the trash time of two seeded notes on either side of the default seven-day retention,
 * starts the app, and checks which notes survive the startup purge. It then sets a shorter
 * retention through the trash menu's dialog and checks that it purges at once, is stored, and
 * appears in the trash_date text.
 */
package net.calrorex.notes;

import static net.calrorex.notes.ListSteps.DAY;
import static net.calrorex.notes.ListSteps.listedTitles;
import static net.calrorex.notes.ListSteps.menu;
import static net.calrorex.notes.ListSteps.openList;
import static net.calrorex.notes.ListSteps.trashedAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.dao.NoteDao;
import app.dialog.TrashTimeDialog;
import app.prefs.store.AppSettings;

/**
 * A10: at start, only notes trashed longer ago than the retention (7 days unless set) are deleted;
 * a retention set from the trash menu purges by the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class TrashRetentionTest {

    @Test
    public void trashOlderThanTheRetentionIsPurgedAtStart() throws Exception {
        ListSteps notes = new ListSteps();
        // With seven days kept, 8 days ago is past the limit and purged, while 6 days ago is not.
        trashedAgo(notes.banana, 8 * DAY);
        trashedAgo(notes.apple, 6 * DAY);
        MainActivity main = ProgramStart.startMain();
        assertNull(NoteDao.getInstance().getNote(notes.banana.getId()));
        assertNotNull(NoteDao.getInstance().getNote(notes.apple.getId()));
        // Cherry was never trashed, so it is untouched by the purge.
        assertNotNull(NoteDao.getInstance().getNote(notes.cherry.getId()));
        openList(main, R.id.left_menu_trash_notes);
        assertEquals(Collections.singletonList("Apple"), listedTitles(main));

        // A shorter retention set from the trash menu purges at once and is kept.
        menu(main, R.id.menu_more, R.string.setting_trash_time);
        // The dialog is found by type among the activity's fragments, and get() fails if it was
        // not shown.
        View dialog = ((TrashTimeDialog) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TrashTimeDialog).findFirst().get()).getView();
        ((EditText) dialog.findViewById(R.id.custom_edittext)).setText("5");
        // Apple was trashed 6 days ago, which is past the new 5-day limit, so it is deleted as
        // soon as OK is pressed.
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(Collections.emptyList(), listedTitles(main));
        assertNull(NoteDao.getInstance().getNote(notes.apple.getId()));
        assertEquals(5, AppSettings.getInstance().getRetentionDays());
        assertEquals(main.getString(R.string.note_list_trash_date_tips, 5),
                ((TextView) main.findViewById(R.id.trash_date)).getText().toString());
    }
}
