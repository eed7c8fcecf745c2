package net.calrorex.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.WelcomeActivity;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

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
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
