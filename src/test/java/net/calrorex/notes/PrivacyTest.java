package net.calrorex.notes;

import static net.calrorex.notes.ProgramStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Looper;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.task.notes.R;

import net.calrorex.notes.activity.AppLockVerifyActivity;
import net.calrorex.notes.activity.LockSettingActivity;
import net.calrorex.notes.activity.LockVerifyActivity;
import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.QuestionActivity;
import net.calrorex.notes.activity.base.MyApplication;
import net.calrorex.notes.entity.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ads.AppLockManager;
import app.common.CountdownTicker;
import app.common.SimpleTextWatcher;
import app.dao.NoteDao;
import app.notes.list.PrivacyNoteFragment;
import app.prefs.store.NoteUtils;
import app.prefs.store.AppSettings;
import app.prefs.store.SettingsStore;
import app.prefs.store.WallpaperPrefs;
import app.util.AppHolder;

/** A14: a number password and a security question are set, a locked note asks for the password, the question resets it, and the app lock asks again on return. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyTest {

    /** The lock state lives in process singletons and static counters; each test starts clean. */
    @Before
    public void resetLockState() throws Exception {
        // a new process runs the start-up for its Application once; tests share one JVM, so a
        // later test's Application gets it here
        Application application = RuntimeEnvironment.getApplication();
        if (AppHolder.getInstance().getApplication() != application) {
            ((MyApplication) application).initApplication(application);
        }
        for (Class<?> c : Arrays.asList(SettingsStore.class, CountdownTicker.class, AppLockManager.class,
                app.database.upgrade.DbManager.class, NoteDao.class)) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        WallpaperPrefs.resetSettings();
        AppSettings.getPreferenceStore().putBoolean("pref_app_lock_enable", false);
        AppSettings.getPreferenceStore().putInt("pref_app_lock_mode", 0);
        for (Field f : Arrays.asList(LockVerifyActivity.class.getDeclaredField("failCount"),
                AppLockVerifyActivity.class.getDeclaredField("errorCount"))) {
            f.setAccessible(true);
            f.setInt(null, 0);
        }
    }

    /** Closes the finished activity and hands its result back to the one that started it. */
    static void back(Activity done, Activity to) {
        assertTrue(done.isFinishing());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(done);
        instrumentation.callActivityOnStop(done);
        instrumentation.callActivityOnDestroy(done);
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        ProgramStart.idle();
    }

    /** Enters digits on the number pad, after any shake of an earlier wrong entry has ended. */
    static void type(Activity activity, String digits) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char c : digits.toCharArray()) {
            activity.findViewById(keys[c - '0']).performClick();
        }
        // the pad reports a full entry 350 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.password_tip)).getText().toString();
    }

    /** Records every text the tip shows; a wrong entry's message is replaced once its shake ends. */
    static List<String> watchTip(Activity activity) {
        List<String> shown = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.password_tip)).addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        return shown;
    }

    static void answer(QuestionActivity question, String text) {
        ((EditText) question.findViewById(R.id.secrecy_eridtext_02)).setText(text);
        question.findViewById(R.id.secrecy_button).performClick();
    }

    @Test
    public void passwordLocksNotesAndQuestionResetsIt() throws Exception {
        MainActivity main = ProgramStart.startMain();
        Note note = NoteUtils.createNote();
        note.setTitle("Secret soup");
        NoteDao.getInstance().createNote(note, Collections.emptyList());

        // drawer -> privacy: no password yet, so one is set (number, entered twice), then the question
        main.findViewById(R.id.left_menu_privacy_notes).performClick();
        LockVerifyActivity verify = next(main, LockVerifyActivity.class);
        LockSettingActivity setting = next(verify, LockSettingActivity.class);
        setting.findViewById(R.id.lock_style).performClick();
        type(setting, "1234");
        assertEquals(setting.getString(R.string.confirm_number_password), tip(setting));
        type(setting, "1234");
        back(setting, verify);
        QuestionActivity question = next(verify, QuestionActivity.class);
        ProgramStart.screenshot(question, "privacy_question");
        answer(question, "Rex");
        back(question, verify);
        back(verify, main);
        assertEquals(PrivacyNoteFragment.class, main.getCurrentFragment().getClass());
        assertEquals("1234", SettingsStore.getInstance().getNumberPassword());
        assertEquals("Rex", SettingsStore.getInstance().getSecrecyAnswer());

        // lock the note from all notes: the privacy list shows it only after the right password
        main.onBackPressed();
        NoteUtils.lockNotesAsync(main, Collections.singletonList(note), true);
        waitFor(() -> NoteDao.getInstance().getNote(note.getId()).getLockDate() > 0);
        main.findViewById(R.id.left_menu_privacy_notes).performClick();
        LockVerifyActivity unlock = next(main, LockVerifyActivity.class);
        List<String> tips = watchTip(unlock);
        type(unlock, "9999");
        assertFalse(unlock.isFinishing());
        assertTrue(tips.contains(unlock.getString(R.string.pwd_not_matches, "4")));
        ProgramStart.screenshot(unlock, "privacy_wrong_password");
        type(unlock, "1234");
        back(unlock, main);
        RecyclerView privacy = main.getCurrentFragment().getView().findViewById(R.id.recyclerView);
        waitFor(() -> privacy.getAdapter().getItemCount() == 1);
        ProgramStart.screenshot(main, "privacy_list");

        // opening the locked note from all notes asks for the password
        main.onBackPressed();
        ProgramStart.idle();
        RecyclerView list = main.getCurrentFragment().getView().findViewById(R.id.recyclerView);
        // the newest note comes first
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.foreground).performClick();
        LockVerifyActivity ask = next(main, LockVerifyActivity.class);

        // forgot password: the right answer lets a new password be set, and the note opens
        ask.findViewById(R.id.reset_pwd).performClick();
        QuestionActivity forgot = next(ask, QuestionActivity.class);
        answer(forgot, "Rex");
        back(forgot, ask);
        LockSettingActivity reset = next(ask, LockSettingActivity.class);
        type(reset, "5678");
        type(reset, "5678");
        back(reset, ask);
        back(ask, main);
        assertEquals("5678", SettingsStore.getInstance().getNumberPassword());
        assertEquals(NoteEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // app lock: leaving the app and coming back asks for the password
        AppLockManager.getInstance().setLockEnabled(true);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // leaving the app stops its activities, the finished launcher screen among them
        for (Activity activity : new ArrayList<>(AppHolder.getInstance().getActivities())) {
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
        }
        instrumentation.callActivityOnStart(main);
        AppLockVerifyActivity appLock = next(main, AppLockVerifyActivity.class);
        ProgramStart.screenshot(appLock, "privacy_app_lock");
        type(appLock, "5678");
        assertTrue(appLock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(appLock).getResultCode());
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ProgramStart.idle();
            Thread.sleep(20);
        }
    }
}
