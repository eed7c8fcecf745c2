package com.prisario.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.executor.ThreadPools;

/**
 * Dialog fragment bound to its host activity. The window is sized and styled from the
 * overridable getters on every start and again after an orientation change.
 */
public abstract class BaseDialogFragment<T extends BActivity> extends BaseDialog {
    protected T activity;
    protected Context context;
    protected boolean landscape;

    @Override
    public void onAttach(@NonNull Context context) {
        // Unchecked cast: the host activity must be a T.
        activity = (T) context;
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = (T) getActivity();
        }
        landscape = isLandscape(getResources().getConfiguration());
    }

    /**
     * With a layout from getLayoutId, inflates it and passes it to initViews; else the subclass
     * builds its own view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(layoutId, container, false);
        initViews(view, inflater, savedInstanceState);
        return view;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    // ========== Loading data off the main thread ==========

    protected Object processInBackground(Object input) {
        return null;
    }

    /**
     * Runs on the main thread, only while the view exists.
     */
    protected void onBackgroundResult(Object input, Object output) {
    }

    protected void loadData() {
        loadDataAsync(null);
    }

    protected void loadDataAsync(final Object input) {
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object output = processInBackground(input);
                Activity host = activity;
                if (host == null) {
                    return;
                }
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            onBackgroundResult(input, output);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        applyWindow();
    }

    /**
     * onOrientationChanged fires only on a real portrait/landscape flip, after landscape changed.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = isLandscape(newConfig);
        if (this.landscape != landscape) {
            this.landscape = landscape;
            onOrientationChanged(landscape);
        }
        applyWindow();
    }

    private static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void applyWindow() {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        // The background goes on the animated content view where there is one (a sheet inside a
        // full-screen window), else on the window.
        Drawable background = createBackground();
        View content = getAnimationView(getView());
        if (content != null) {
            content.setBackground(background);
            background = null;
        }
        window.setBackgroundDrawable(background != null ? background : new ColorDrawable(Color.TRANSPARENT));
        Configuration configuration = getResources().getConfiguration();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getDialogWidth(configuration);
        params.height = getDialogHeight(configuration);
        params.dimAmount = getDimAmount();
        if (isWindowAnimationDisabled()) {
            params.windowAnimations = 0;
        }
        int softInputMode = getDialogStyle();
        if (softInputMode != 0) {
            params.softInputMode = softInputMode;
        }
        configureWindow(params);
        window.setAttributes(params);
        if (isFullScreen()) {
            // The window draws behind the transparent system bars.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            if (isNavigationBarTransparent()) {
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (!isBackgroundOpaque() && usesLightBackground()) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Centered dialogs take 90% of the smaller screen side.
     */
    protected int getDialogWidth(Configuration configuration) {
        int dp = Math.min(configuration.screenWidthDp, configuration.screenHeightDp);
        return (int) (dp * 0.9f * getResources().getDisplayMetrics().density);
    }

    protected int getDialogHeight(Configuration configuration) {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isWindowAnimationDisabled() {
        return false;
    }

    protected boolean isNavigationBarTransparent() {
        return false;
    }

    /**
     * True when the dialog background is light, so the status bar icons are drawn dark.
     */
    public boolean usesLightBackground() {
        return false;
    }

    /**
     * True when the content behind the status bar is dimmed, so the icons stay light.
     */
    public boolean isBackgroundOpaque() {
        return false;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    /**
     * The window's soft input mode; 0 leaves it as the theme sets it.
     */
    protected int getDialogStyle() {
        return 0;
    }

    /**
     * The window background; null gives a transparent one.
     */
    protected Drawable createBackground() {
        return null;
    }

    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    /**
     * Last change to the window attributes before they are applied.
     */
    protected void configureWindow(WindowManager.LayoutParams params) {
    }

    protected void onOrientationChanged(boolean landscape) {
    }

    /**
     * The view that slides out in dismissAnimated; null dismisses at once.
     */
    protected View getAnimationView(View view) {
        return null;
    }

    /**
     * Slides the animation view down out of sight, then dismisses.
     */
    protected void dismissAnimated() {
        View view = getAnimationView(getView());
        if (view == null || view.getHeight() == 0) {
            dismissAllowingStateLoss();
            return;
        }
        view.animate().translationY(view.getHeight()).setDuration(200)
                .withEndAction(this::dismissAllowingStateLoss).start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        context = null;
    }
}
