/*
 * Checks the rule for moving a repeating reminder on, without any UI. Each test creates a note and
 * stores an alert with a repeat type through NoteDao. It then enqueues the reminder work and runs
 * it at once, and reads the stored alert date back as the next occurrence. The repeat codes used
 * are 0 for once, 1 for daily, 2 for weekly, 3 for monthly and 4 for yearly. setUp installs a
 * fresh WorkManager before every test, so work queued by one test never shows in another.
 */
package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prisario.richeditorlibrary.model.workmanager.ReminderWork;

import net.calrorex.notes.entity.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;

import app.dao.NoteDao;

/** The next date of a repeating reminder counts from the last alert: +1 day, +7 days, +1 month, +1 year; once ends it. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRepeatTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ProgramStart.initWorkManager(context);
    }

    /**
     * clear() zeroes seconds and milliseconds, so expected and stored dates compare exactly.
     * Months use the 0-based Calendar constants, and every date is 09:30 local time.
     */
    private static long time(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 9, 30);
        return calendar.getTimeInMillis();
    }

    /** Sets the reminder as the reminder dialog does, runs its work and returns the stored next date. */
    private long fire(long alert, int repeatType) throws Exception {
        Note note = ReminderTest.createNote("Repeat " + repeatType);
        NoteDao.getInstance().batchSetAlert(Collections.singletonList(note), alert, repeatType);
        ReminderWork.enqueueReminder(context, note.getId(), alert);
        ReminderTest.runWork(context, ReminderTest.pendingWork(context, note.getId()).get(0));
        long next = NoteDao.getInstance().getNote(note.getId()).getAlertDate();
        // A positive next date must leave exactly one unfinished work for the note. A date of 0
        // (ended) must leave none.
        assertEquals(next > 0 ? 1 : 0, ReminderTest.pendingWork(context, note.getId()).size());
        return next;
    }

    @Test
    public void onceEndsTheReminder() throws Exception {
        assertEquals(0, fire(time(2030, Calendar.MARCH, 3), 0));
    }

    @Test
    public void weeklyAddsSevenDays() throws Exception {
        assertEquals(time(2030, Calendar.MARCH, 10), fire(time(2030, Calendar.MARCH, 3), 2));
    }

    @Test
    public void monthlyKeepsToTheMonthEnd() throws Exception {
        // 31 January 2030 plus one month clamps to 28 February, since 2030 is not a leap year,
        // instead of rolling into March.
        assertEquals(time(2030, Calendar.FEBRUARY, 28), fire(time(2030, Calendar.JANUARY, 31), 3));
    }

    @Test
    public void yearlyFromLeapDay() throws Exception {
        // 2028 is a leap year. One year on from 29 February lands on 28 February 2029.
        assertEquals(time(2029, Calendar.FEBRUARY, 28), fire(time(2028, Calendar.FEBRUARY, 29), 4));
    }

    @Test
    public void rescheduleAllEnqueuesFutureReminders() throws Exception {
        Note note = ReminderTest.createNote("Later");
        NoteDao.getInstance().batchSetAlert(Collections.singletonList(note), time(2031, Calendar.MAY, 1), 1);
        Note past = ReminderTest.createNote("Past");
        NoteDao.getInstance().batchSetAlert(Collections.singletonList(past), time(2020, Calendar.MAY, 1), 1);
        // Run twice to show it adds no duplicate: the future note still has exactly one pending
        // work. The 2020 alert is already past, so it gets none.
        ReminderWork.rescheduleAll(context);
        ReminderWork.rescheduleAll(context);
        assertEquals(1, ReminderTest.pendingWork(context, note.getId()).size());
        assertTrue(ReminderTest.pendingWork(context, past.getId()).isEmpty());
    }
}
