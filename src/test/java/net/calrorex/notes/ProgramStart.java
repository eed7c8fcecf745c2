package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.WelcomeActivity;

import androidx.work.Configuration;

import app.database.upgrade.DbManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the program the way the launcher does: the Application from the manifest, then the
 * launcher activity, which hands on to MainActivity. Used by the tests and by the README's start
 * command, which saves a screenshot of the main screen.
 */
public final class ProgramStart {

    private ProgramStart() {
    }

    /** Launches WelcomeActivity and returns the intent it starts next (waits for its loader thread). */
    public static Intent launchWelcome() {
        initWorkManager(RuntimeEnvironment.getApplication());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        return awaitNextStarted(welcome, 10_000);
    }

    /** Launches the program to its main screen. */
    public static MainActivity startMain() {
        Intent next = launchWelcome();
        if (next == null || next.getComponent() == null
                || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("WelcomeActivity did not hand on to MainActivity: " + next);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /**
     * The merged manifest's androidx.startup provider initialises WorkManager at process start;
     * Robolectric runs no providers, so this does it, once per test, on a fresh in-memory database
     * whose executors run each task at once on the calling thread.
     */
    public static void initWorkManager(Context context) {
        Configuration config = new Configuration.Builder()
                .setExecutor(Runnable::run)
                .setTaskExecutor(Runnable::run)
                .build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    public static Intent awaitNextStarted(Activity activity, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Draws a window's root view (e.g. a dialog's decor view) into target/screens/NAME.png. */
    public static File screenshot(View root, String name) throws Exception {
        shot(root, name);
        return new File("target/screens/" + name + ".png");
    }

    /** Draws a window's root view into target/screens/NAME.png and returns the drawn bitmap. */
    public static Bitmap shot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    // Steps shared by the screen tests: the next started activity, waiting, and dialog rows.

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        ProgramStart.idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ProgramStart.idle();
        return activity;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    public static List<TextView> findText(Dialog dialog, String text) {
        List<TextView> found = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), text, found);
        }
        return found;
    }

    public static void collect(View view, String text, List<TextView> found) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** Clicks the button showing the text (the last match: a title may show the same word). */
    public static void clickText(Dialog dialog, String text) {
        ProgramStart.idle();
        List<TextView> found = findText(dialog, text);
        assertFalse("no '" + text + "' in the dialog", found.isEmpty());
        found.get(found.size() - 1).performClick();
        ProgramStart.idle();
    }

    public static void clickMenuItem(Dialog dialog, int position) {
        ProgramStart.idle();
        ListView listView = findList(dialog.getWindow().getDecorView());
        assertNotNull(listView);
        listView.measure(0, 0);
        listView.layout(0, 0, 1080, 1920);
        listView.performItemClick(listView.getChildAt(position), position, position);
        ProgramStart.idle();
    }

    public static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Reads of the program's database by SQL.

    public static long count(String sql, String... args) {
        SQLiteDatabase db = DbManager.getInstance().open();
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            DbManager.getInstance().close();
        }
    }

    public static List<Long> ids(String sql, String... args) {
        List<Long> ids = new ArrayList<>();
        SQLiteDatabase db = DbManager.getInstance().open();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            DbManager.getInstance().close();
        }
        return ids;
    }
}
