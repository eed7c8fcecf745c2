package com.prisario.base.activity;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentTransaction;

import java.util.concurrent.Executor;

import app.common.EventBus;
import app.event.Theme;
import app.event.ThemeManager;
import app.executor.ThreadPools;
import app.fragment.sheet.BaseActivityFragment;
import util.taskqueue.TaskQueue;

/**
 * Activity base with a fixed creation order. onCreate runs:
 * onPreCreate (before super.onCreate), onInterceptCreate, initWindow (onSetupWindow, then
 * setupStatusBar when it returns true), beforeSetContentView, setupContentView (getLayoutId,
 * initView) and onInitialized. Returning true from onPreCreate or onInterceptCreate ends the
 * creation after super.onCreate.
 */
public abstract class BActivity extends AppCompatActivity {
    protected View rootView;
    protected boolean isLandscape;
    protected boolean landscape;
    protected boolean resumed;

    /**
     * Tasks from runTask that wait for the next onResume.
     */
    private final TaskQueue pendingTasks = new TaskQueue();
    /**
     * The last result of loadData, handed to the next load as its input.
     */
    private Object dataCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLandscape(isLandscape(getResources().getConfiguration()));
        // An application that is no BApplication has not run initApplication; the first activity
        // does it.
        if (!BApplication.isInitialized()) {
            initApplication(getApplication());
        }
        boolean intercepted = onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        if (intercepted || onInterceptCreate(savedInstanceState)) {
            return;
        }
        if (initWindow(savedInstanceState)) {
            setupStatusBar(savedInstanceState);
        }
        beforeSetContentView(savedInstanceState);
        setupContentView(savedInstanceState);
        onInitialized();
    }

    public void initApplication(Application application) {
        BApplication.setInitialized();
    }

    /**
     * Runs before super.onCreate, while no window content exists. Returning true stops the
     * creation.
     */
    protected boolean onPreCreate(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Runs right after super.onCreate. Returning true stops the creation, for example after the
     * activity finished itself.
     */
    protected boolean onInterceptCreate(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Sets up the window before the content exists. Returns whether the system bars are handled
     * here, in which case setupStatusBar runs next.
     */
    protected boolean initWindow(Bundle savedInstanceState) {
        onSetupWindow(savedInstanceState);
        if (shouldDrawEdgeToEdge()) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        if (useThemeBackground()) {
            Drawable background = ThemeManager.getInstance().getTheme().getWindowBackground();
            if (background != null) {
                getWindow().setBackgroundDrawable(background);
            }
        }
        return isSystemBarEnabled();
    }

    protected void onSetupWindow(Bundle savedInstanceState) {
    }

    protected void setupStatusBar(Bundle savedInstanceState) {
    }

    protected void beforeSetContentView(Bundle savedInstanceState) {
    }

    /**
     * Inflates getLayoutId into rootView, makes it the content and passes it to initView. Called
     * again to rebuild the content, for example after an orientation change.
     */
    protected void setupContentView(Bundle savedInstanceState) {
        rootView = LayoutInflater.from(this).inflate(getLayoutId(), null);
        setContentView(rootView);
        initView(rootView, savedInstanceState);
    }

    /**
     * Runs once at the end of onCreate, after initView.
     */
    protected void onInitialized() {
    }

    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected abstract void initView(View rootView, Bundle savedInstanceState);

    protected boolean isSystemBarEnabled() {
        return true;
    }

    protected boolean shouldDrawEdgeToEdge() {
        return false;
    }

    protected boolean useThemeBackground() {
        return true;
    }

    /**
     * Activities that take the events sent with postEvent.
     */
    protected boolean isEventSubscriber() {
        return false;
    }

    /**
     * The launcher activity runs the start-up work itself, so it skips the start-up check.
     */
    protected boolean skipStartupCheck() {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        return launch != null && launch.getComponent() != null
                && getClass().getName().equals(launch.getComponent().getClassName());
    }

    public void onThemeChanged(Theme theme) {
    }

    protected void onOrientationChanged(boolean landscape) {
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        this.isLandscape = landscape;
    }

    private static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * onOrientationChanged fires only on a real portrait/landscape flip, after the flags changed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = isLandscape(newConfig);
        if (landscape != this.landscape) {
            setLandscape(landscape);
            onOrientationChanged(landscape);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        pendingTasks.runAll();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        pendingTasks.clear();
        super.onDestroy();
    }

    /**
     * Runs the task now while resumed, else at the next onResume. With removeSame, a waiting task
     * with the same key is replaced.
     */
    public void runTask(TaskQueue.KeyedTask task, boolean removeSame) {
        if (resumed) {
            task.run();
        } else {
            pendingTasks.enqueue(task, removeSame);
        }
    }

    public void postEvent(Object event) {
        EventBus.getInstance().post(event);
    }

    /**
     * Shows the fragment as the content of this activity.
     */
    public void showFragment(BaseActivityFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    // ========== Loading data off the main thread ==========

    /**
     * Runs on a worker thread. The input is what loadDataAsync got, for reloadData the last
     * result.
     */
    protected Object loadData(Object input) {
        return null;
    }

    /**
     * Runs on the main thread with the input and the result of loadData.
     */
    protected void onDataLoaded(Object input, Object result) {
    }

    protected void loadData() {
        reloadData();
    }

    public void reloadData() {
        loadDataAsync(ThreadPools.getIoExecutor(), dataCache);
    }

    public void refreshData() {
        reloadData();
    }

    /**
     * The result is dropped when the activity is finishing or destroyed by the time it arrives.
     */
    protected void loadDataAsync(Executor executor, final Object input) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                final Object result = loadData(input);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        dataCache = result;
                        onDataLoaded(input, result);
                    }
                });
            }
        });
    }
}
