/*
 * Base fragment bound to its host activity type that builds its view through getLayoutId and
 * initViews and reports orientation flips. It offers a background load path: loadDataAsync runs
 * BackgroundTask on the IO executor, and the result returns as onBackgroundResult on the UI
 * thread. Both steps check viewDestroyed. When lifecycleListener is set, its queued tasks run on
 * each resume and are cleared with the view.
 */
package app.fragment.sheet;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prisario.base.activity.BActivity;

import app.executor.ThreadPools;
import utils.ScreenUtils;

import util.taskqueue.TaskQueue;

public abstract class BaseActivityFragment<T extends BActivity> extends Fragment {
    protected T activity;
    protected View rootView;
    protected boolean landscape;
    protected boolean resumed;

    /**
     * Starts true so results are dropped until a view exists; it becomes false before initViews,
     * so loads started there deliver.
     */
    private boolean viewDestroyed = true;
    private TaskQueue lifecycleListener;

    protected Object processInBackground(Object input) {
        return null;
    }

    protected void onBackgroundResult(Object input, Object output) {
    }

    protected void onOrientationChanged(boolean landscape) {
    }

    /**
     * Returns the attached activity, which is null before onAttach or onCreate set it.
     */
    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onAttach(Activity context) {
        // Unchecked cast; a host that is not a T fails here with ClassCastException.
        activity = (T) context;
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = ScreenUtils.isLandscape(newConfig);
        // Only a real change between portrait and landscape triggers onOrientationChanged.
        if (this.landscape != landscape) {
            this.landscape = landscape;
            onOrientationChanged(landscape);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = (T) getActivity();
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (activity == null) {
            activity = (T) getActivity();
        }
        // Captures the orientation at view creation as the baseline for later configuration
        // changes.
        landscape = ScreenUtils.isLandscape(activity.getResources().getConfiguration());
        rootView =  createRootView(inflater);
        viewDestroyed = false;
        initViews(rootView, inflater, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        if (lifecycleListener != null) {
            lifecycleListener.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (lifecycleListener != null) {
            lifecycleListener.runAll();
        }
    }

    @NonNull
    protected View createRootView(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so the layout's root layout_ attributes are not applied here.
        return inflater.inflate(getLayoutId(), null);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState);

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    public void handleBack() {
        activity.onBackPressed();
    }

    /**
     * Starts a background load with null input.
     */
    protected void loadData() {
        loadDataAsync(null);
    }

    protected void loadDataAsync(Object input) {
        ThreadPools.getIoExecutor().execute(new BackgroundTask(this, input));
    }
}
