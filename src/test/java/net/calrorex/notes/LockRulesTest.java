/*
 * Checks the lock screens' rules under Robolectric. Each test first resets the shared lock state,
 * then opens a lock screen from a bare host activity or from the main screen. It drives the screen
 * as a user would, with number-pad taps through PrivacyTest.type or pattern drags through draw,
 * and checks the tip text, the stored settings, the countdown and the activity result. Both kinds
 * of input first idle the main looper so that delayed work from an earlier entry has run. The
 * app-lock tests call AppLockManager directly: one waits on real time, the other on looper time.
 */
package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.task.notes.R;

import net.calrorex.notes.activity.AppLockVerifyActivity;
import net.calrorex.notes.activity.LockSettingActivity;
import net.calrorex.notes.activity.LockVerifyActivity;
import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.QuestionActivity;
import net.calrorex.notes.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import app.ads.AppLockManager;
import app.common.CountdownTicker;
import app.prefs.store.AppSettings;
import app.prefs.store.SettingsStore;

/** A14 rules: a pattern needs four dots, five wrong tries lock input for the countdown, the question's answer, and the app-lock timeout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockRulesTest {

    /**
     * Runs PrivacyTest's reset, which re-initialises the application when AppHolder holds another
     * one, clears the lock singletons and failure counters and turns the app lock off; WorkManager
     * is then set up for this test's application.
     */
    @Before
    public void resetLockState() throws Exception {
        new PrivacyTest().resetLockState();
        ProgramStart.initWorkManager(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** Opens a screen the way its callers do, from a plain host activity. */
    private static <T extends Activity> T open(Class<T> type, java.util.function.Consumer<Activity> launch) {
        // setup() takes the host through create, start and resume; launch then starts the screen
        // from the host, and ProgramStart.next hands that screen back as the requested type.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(host);
        return ProgramStart.next(host, type);
    }

    /** Drags across the given cells of the 3x3 pattern grid (cell index = row * 3 + column). */
    private static void draw(Activity activity, int... cells) {
        // Idles 700 ms of looper time first, so delayed work from an earlier drag has run before
        // this one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        View view = activity.findViewById(R.id.lock_pattern);
        // The grid is taken as the largest centred square in the view, cut into 20 segments per
        // side; dx and dy are the margins around that square.
        float side = Math.min(view.getWidth(), view.getHeight());
        float segment = side / 20;
        float dx = (view.getWidth() - side) / 2, dy = (view.getHeight() - side) / 2;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell centres sit at 3, 10 and 17 segments, 7 apart. With a 600-pixel square a
            // segment is 30, so cell 5 (row 1, column 2) lands at x = 17 * 30 = 510 and y = 10 *
            // 30 = 300, plus the margins.
            float x = (7 * (cells[i] % 3) + 3) * segment + dx;
            float y = (7 * (cells[i] / 3) + 3) * segment + dy;
            // Every event carries the same time. The first cell gets a DOWN and the rest get
            // MOVEs, and an UP at the last cell ends the drag, so a one-cell list sends DOWN and
            // then UP.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        ProgramStart.idle();
    }

    @Test
    public void patternNeedsAtLeastFourDots() throws Exception {
        LockSettingActivity setting = open(LockSettingActivity.class, host -> LockSettingActivity.launch(host, false, 1));
        // The watcher is attached before the first drag so that the short-lived error text is
        // recorded.
        List<String> tips = PrivacyTest.watchTip(setting);
        draw(setting, 0, 1, 2);
        // Three dots are rejected: the error is the first recorded tip, and afterwards the tip is
        // back to asking for a pattern.
        assertEquals(setting.getString(R.string.least_draw_four_point), tips.get(0));
        assertEquals(setting.getString(R.string.please_draw_pattern), PrivacyTest.tip(setting));
        // Four dots pass, and the screen asks for the same pattern again; the matching second drag
        // finishes it.
        draw(setting, 0, 1, 2, 5);
        assertEquals(setting.getString(R.string.confirm_pattern), PrivacyTest.tip(setting));
        draw(setting, 0, 1, 2, 5);
        assertTrue(setting.isFinishing());
        // The pattern is stored as its cell indexes joined by commas, with lock type 0, while the
        // number tests use 1.
        assertEquals("0,1,2,5", SettingsStore.getInstance().getPatternPassword());
        assertEquals(0, SettingsStore.getInstance().getLockType());
    }

    @Test
    public void fiveWrongPasswordsLockInputForTheCountdown() throws Exception {
        SettingsStore.getInstance().setNumberPassword("1234");
        SettingsStore.getInstance().setLockType(1);
        LockVerifyActivity verify = open(LockVerifyActivity.class, host -> LockVerifyActivity.start(host, 1));
        List<String> tips = PrivacyTest.watchTip(verify);
        for (int i = 0; i < 4; i++) {
            // Four wrong entries: the recorded messages carry the count 4 and, in the singular
            // string, 1.
            PrivacyTest.type(verify, "1111");
        }
        assertTrue(tips.contains(verify.getString(R.string.pwd_not_matches, "4")));
        assertTrue(tips.contains(verify.getString(R.string.pwd_not_match, "1")));
        // The fifth wrong entry starts a 30-second countdown.
        PrivacyTest.type(verify, "1111");
        assertEquals(30, CountdownTicker.getInstance().getRemaining());
        assertEquals(verify.getString(R.string.retry_seconds, "30"), PrivacyTest.tip(verify));
        ProgramStart.screenshot(verify, "privacy_lockout");
        // While the countdown runs, even the right password leaves the screen open.
        PrivacyTest.type(verify, "1234");
        assertFalse(verify.isFinishing());
        // Thirty seconds of looper time run the countdown out and restore the prompt, after which
        // the right password finishes with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(verify.getString(R.string.please_enter_password), PrivacyTest.tip(verify));
        PrivacyTest.type(verify, "1234");
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void reopeningTheAppDuringTheCountdownKeepsOneTickASecond() throws Exception {
        SettingsStore.getInstance().setNumberPassword("1234");
        SettingsStore.getInstance().setLockType(1);
        MainActivity main = ProgramStart.startMain();
        LockVerifyActivity.start(main, 1);
        LockVerifyActivity verify = ProgramStart.next(main, LockVerifyActivity.class);
        // Five wrong entries start the countdown before the app is left.
        for (int i = 0; i < 5; i++) {
            PrivacyTest.type(verify, "1111");
        }
        // leaving from the main list and starting again resumes the stored countdown
        main.onBackPressed();
        ProgramStart.launchWelcome();
        // One second of looper time must take exactly one off this value, so the resumed countdown
        // ticks once a second.
        int remaining = CountdownTicker.getInstance().getRemaining();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(remaining - 1, CountdownTicker.getInstance().getRemaining());
    }

    @Test
    public void onlyTheRightAnswerPassesTheQuestion() {
        SettingsStore.getInstance().setSecrecyQuestion("In which city were you born?");
        SettingsStore.getInstance().setSecrecyAnswer("Lyon");
        QuestionActivity question = open(QuestionActivity.class, host -> QuestionActivity.launch(host, 2, 1));
        // An empty answer and a wrong one both leave the screen open; the right answer padded with
        // spaces is accepted.
        PrivacyTest.answer(question, "");
        PrivacyTest.answer(question, "Paris");
        assertFalse(question.isFinishing());
        PrivacyTest.answer(question, " Lyon ");
        assertTrue(question.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(question).getResultCode());

        // setting one up may be skipped, which stores nothing new
        QuestionActivity setup = open(QuestionActivity.class, host -> QuestionActivity.launch(host, 0, 1));
        setup.findViewById(R.id.skip_btn).performClick();
        assertTrue(setup.isFinishing());
        // Skipping finishes the screen and keeps the answer stored earlier.
        assertEquals("Lyon", SettingsStore.getInstance().getSecrecyAnswer());
    }

    @Test
    public void appLockTakesThePatternSetAfterTheQuestionInPlaceOfTheNumber() throws Exception {
        SettingsStore.getInstance().setNumberPassword("1234");
        SettingsStore.getInstance().setLockType(1);
        SettingsStore.getInstance().setSecrecyQuestion("In which city were you born?");
        SettingsStore.getInstance().setSecrecyAnswer("Lyon");
        AppLockVerifyActivity appLock = open(AppLockVerifyActivity.class, host -> AppLockVerifyActivity.startForVerify(host, 1));
        // Forgot password: the right answer returns to the app lock, which then opens the lock
        // setting screen.
        appLock.findViewById(R.id.reset_pwd).performClick();
        QuestionActivity question = ProgramStart.next(appLock, QuestionActivity.class);
        PrivacyTest.answer(question, "Lyon");
        PrivacyTest.back(question, appLock);
        LockSettingActivity reset = ProgramStart.next(appLock, LockSettingActivity.class);
        // lock_style switches the setting screen to the other style; the pattern is drawn once to
        // set it and once to confirm it.
        reset.findViewById(R.id.lock_style).performClick();
        draw(reset, 0, 1, 2, 5);
        draw(reset, 0, 1, 2, 5);
        PrivacyTest.back(reset, appLock);
        // The app lock now accepts the new pattern, although a number password was set before.
        draw(appLock, 0, 1, 2, 5);
        assertTrue(appLock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(appLock).getResultCode());
    }

    @Test
    public void entryScreenOpensNoScreenThatAnotherAppNames() {
        // The launcher intent names the lock setting screen in an extra, yet the welcome screen
        // must still go on to the main screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("KEY_TARGET_CLASS_NAME", LockSettingActivity.class.getName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Intent next = ProgramStart.awaitNextStarted(welcome, 10_000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void appLockIsDueAfterLeavingAndTimesOutAfterFiveSeconds() throws Exception {
        AppLockManager lock = AppLockManager.getInstance();
        lock.setLockEnabled(true);
        // Enabling the lock does not by itself make it due; state 0, leaving the app, does, though
        // not yet as timed out.
        assertFalse(lock.isLockRequired());
        lock.onAppStateChanged(0);
        assertTrue(lock.isLockRequired());
        assertFalse(lock.isLockTimedOut());
        // the lock compares wall-clock time, so this waits for real
        Thread.sleep(5100);
        // The 5100 ms sleep ends just past the five-second timeout.
        assertTrue(lock.isLockTimedOut());
        // State 1, coming back, clears the due lock.
        lock.onAppStateChanged(1);
        assertFalse(lock.isLockRequired());
    }

    @Test
    public void delayedAppLockWaitsOneMinute() throws Exception {
        // Mode 1 delays the lock: after leaving, 59 seconds of looper time are not enough and 61
        // are, so the delay lies between the two.
        AppSettings.getPreferenceStore().putInt("pref_app_lock_mode", 1);
        AppLockManager lock = AppLockManager.getInstance();
        lock.setLockEnabled(true);
        lock.onAppStateChanged(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(lock.isLockRequired());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(lock.isLockRequired());
    }
}
