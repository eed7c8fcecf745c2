/*
 * Checks the calendar screen against two notes whose show dates fall on days 10 and 13 of the
 * current month. The set of marked days is rebuilt from the DAO's all-notes list and compared with
 * the keys of CalendarView's private schemes map. The day list's length is compared with the
 * number of notes whose key matches the chosen day. Then "+" must open NoteEditActivity, and a
 * note typed and saved there must carry the chosen day as its show date.
 */
package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.CalendarView;
import com.task.notes.R;

import net.calrorex.notes.activity.CalendarActivity;
import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.dao.NoteDao;

/** A16: the calendar marks the days of notes, lists a day's notes, and "+" creates a note on the chosen day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest {

    /**
     * The day is set to 10 + offset in the current month at hour 9, with the rest of the time
     * taken from now. Offsets 0 and 3 give days 10 and 13, which exist in every month.
     */
    private static long day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 10 + offset);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        return calendar.getTimeInMillis();
    }

    /**
     * Builds year, month and day as digits, with month and day zero-padded to two places. Month
     * gets + 1 because Calendar counts months from 0, and this is the form compared with the
     * schemes keys below.
     */
    private static String key(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return String.format("%d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Polls for up to five seconds of real time, idling the looper between tries, and returns
     * without failing. The assertions that follow check the count.
     */
    private static void waitForList(RecyclerView list, int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getItemCount() != count && System.currentTimeMillis() < end) {
            ProgramStart.idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void marksDaysListsNotesAndCreatesOnDay() throws Exception {
        Note first = ReminderTest.createNote("Market");
        first.setShowDate(day(0));
        // Show dates are set after creation and stored with updateNote.
        NoteDao.getInstance().updateNote(first);
        Note second = ReminderTest.createNote("Gym");
        second.setShowDate(day(3));
        NoteDao.getInstance().updateNote(second);

        // The drawer's calendar row opens the calendar.
        MainActivity main = ProgramStart.startMain();
        main.findViewById(R.id.left_menu_calendar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        CalendarView calendarView = calendar.findViewById(R.id.calendarView);
        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(day(3));
        // CalendarView takes a 1-based month, hence + 1, and scrolling to day 13 selects it so the
        // list below shows that day's notes.
        calendarView.scrollToCalendar(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH) + 1, chosen.get(Calendar.DAY_OF_MONTH));

        // Marked: the day of every note in the all-notes list (the seeded note and other tests' notes too).
        Set<String> marked = new TreeSet<>();
        int onChosenDay = 0;
        for (Note note : NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE)) {
            marked.add(key(note.getShowDate()));
            // Every note whose key equals day 13's key adds one, and that is how many rows the day
            // list must hold.
            onChosenDay += key(note.getShowDate()).equals(key(day(3))) ? 1 : 0;
        }
        assertTrue(marked.contains(key(day(0))) && marked.contains(key(day(3))));
        RecyclerView list = calendar.findViewById(R.id.recyclerView);
        waitForList(list, onChosenDay);
        // schemes is private in CalendarView, so it is read by reflection, and its keys are
        // compared as a sorted set.
        Field schemes = CalendarView.class.getDeclaredField("schemes");
        schemes.setAccessible(true);
        assertEquals(marked, new TreeSet<>(((Map<String, ?>) schemes.get(calendarView)).keySet()));
        assertEquals(onChosenDay, list.getAdapter().getItemCount());
        ProgramStart.idle();
        ProgramStart.screenshot(calendar, "calendar");

        // The started intent must target NoteEditActivity; it is then built directly, since
        // Robolectric does not start it.
        calendar.findViewById(R.id.create_note).performClick();
        ProgramStart.idle();
        Intent create = shadowOf(calendar).getNextStartedActivity();
        assertEquals(NoteEditActivity.class.getName(), create.getComponent().getClassName());

        // Typed into and saved, the new note is stored on the chosen day.
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, create).setup().get();
        RecyclerView blocks = editor.findViewById(R.id.recyclerView);
        // Two blocks are waited for, and position 0's text becomes the title, as the search for
        // "Swim" below shows.
        waitForList(blocks, 2);
        ProgramStart.idle();
        ((TextView) blocks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_text)).setText("Swim");
        // EditorTest.press waits out the app's click throttle, so the save tap is not ignored.
        EditorTest.press(editor.findViewById(R.id.menu_save));
        Note created = null;
        // The loop polls for up to five seconds, and any note titled Swim in the list is kept.
        for (long end = System.currentTimeMillis() + 5000; created == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ProgramStart.idle();
            for (Note note : NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE)) {
                created = "Swim".equals(note.getTitle()) ? note : created;
            }
        }
        // Show dates are compared by day key rather than by millisecond, so only the calendar day
        // must match.
        assertEquals(key(day(3)), key(created.getShowDate()));
    }
}
