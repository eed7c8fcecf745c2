/*
 * Lock screen that must be passed before the app is used: it checks a drawn pattern or typed
 * number against the stored password, or accepts a fingerprint, and on success sets RESULT_OK and
 * ends. Failed attempts are counted in a static counter; the fifth failure stops fingerprint and
 * starts the shared CountdownTicker, whose onTick callbacks block input and show the seconds left
 * until the count resets. The static verifying flag is raised by startForVerify and initView and
 * lowered on success or destroy. The reset link runs QuestionActivity (request 1001) then
 * LockSettingActivity (1002), after which the new password is reloaded.
 */
package net.calrorex.notes.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.task.notes.R;

import app.common.AppUtils;
import app.common.CountdownTicker;
import utils.StatusBarHelper;
import utils.ToastUtils;
import app.event.Theme;
import app.event.ThemeManager;
import app.fingerprint.FingerprintHelper;
import app.notes.ui.FingerprintPanel;
import app.notes.ui.LockViewController;
import app.prefs.store.SettingsStore;
import app.prefs.store.WallpaperPrefs;

import net.calrorex.notes.activity.base.BaseActivity;

public class AppLockVerifyActivity extends BaseActivity implements LockViewController.LockListener, FingerprintHelper.AuthCallback, View.OnClickListener, CountdownTicker.TickListener {
    /**
     * Static, so it can be read through isVerifying without an instance and outlives this
     * activity.
     */
    private static boolean verifying;
    /**
     * Static, so failures carry over when the activity is recreated; cleared on a match, a
     * finished countdown or a new password.
     */
    private static int errorCount;
    private LockViewController verifyController;
    private TextView tipView;
    private TranslateAnimation shakeAnimation;
    private FingerprintPanel gestureHelper;
    private String correctPassword;
    private Theme theme;
    // 上次点击返回键的时间
    private long lastBackPressTime = -1;

    public static boolean isForbidOpenAppLock(Intent intent) {
        return intent != null && intent.getBooleanExtra("forbidOpenAppLock", false);
    }

    /**
     * The shake runs on every wrong or too-short input; its listener also resets the lock view at
     * the start and restores the error state at the end.
     */
    private void initShakeAnimation() {
        shakeAnimation = new TranslateAnimation(-3, 3, 0, 0);
        shakeAnimation.setDuration(600);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                verifyController.resetLock();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the count is exactly 5 the countdown has just started, so false is passed
                // and the prompt is not restored, leaving the red countdown text visible.
                verifyController.onLockError(errorCount != 5);
                if (errorCount != 5) {
                    updateTipText();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public static boolean isVerifying() {
        return verifying;
    }

    /**
     * Sets the flag before launching so isVerifying is already true while the new activity starts.
     */
    public static void startForVerify(Activity activity, int requestCode) {
        verifying = true;
        activity.startActivityForResult(new Intent(activity, AppLockVerifyActivity.class), requestCode);
    }

    /**
     * Only intents started from the lock screen are tagged, so isForbidOpenAppLock is true just
     * for screens opened from here.
     */
    public static void markForbidOpenAppLock(Activity activity, Intent intent) {
        if (activity instanceof AppLockVerifyActivity) {
            intent.putExtra("forbidOpenAppLock", true);
        }
    }

    private void updateTipText() {
        tipView.setText(verifyController.isPatternMode() ? R.string.draw_pattern_unlock_app : R.string.enter_number_unlock_app);
        tipView.setTextColor(theme.isLightMode() ? Color.BLACK : Color.WHITE);
    }

    /**
     * Positive seconds keep input blocked and show a red countdown; zero or less restores the
     * prompt. finish separates the real end of a countdown from the call made in initView.
     */
    @Override
    public void onTick(int toSecond, boolean finish) {
        if (tipView == null) {
            return;
        }
        if (toSecond > 0) {
            tipView.setTextColor(Color.RED);
            // For example 30 uses retry_seconds with "30", while 1 uses the singular retry_second.
            if (toSecond > 1) {
                tipView.setText(getString(R.string.retry_seconds, String.valueOf(toSecond)));
            } else {
                tipView.setText(getString(R.string.retry_second, String.valueOf(toSecond)));
            }
            return;
        }
        // Only a completed countdown clears the failures; the initial call with finish false
        // leaves the count alone.
        if (finish) {
            errorCount = 0;
        }
        tipView.setTextColor(theme.getHintColor());
        verifyController.onLockSuccess();
        updateTipText();
        // Fingerprint was stopped when the countdown began, so it is restarted only when the
        // countdown actually ends.
        if (finish) {
            gestureHelper.startFingerprint();
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (verifyController != null) {
            verifyController.applyTheme(theme);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Raised here too, for entries that do not go through startForVerify.
        verifying = true;
        StatusBarHelper.setStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        theme = ThemeManager.getInstance().getTheme();
        if (WallpaperPrefs.hasSecurityQuestion()) {
            TextView resetPwd = findViewById(R.id.reset_pwd);
            resetPwd.setVisibility(View.VISIBLE);
            resetPwd.setOnClickListener(this);
            // The reset link appears only when a security question exists, because resetting goes
            // through answering it.
            resetPwd.setTextColor(theme.isLightMode() ? 0xff6e6e6e : Color.WHITE);
        }
        gestureHelper = new FingerprintPanel(this, rootView, this);
        gestureHelper.setNormalColor(theme.isLightMode() ? 0xff6e6e6e : 0x8affffff);
        tipView = findViewById(R.id.password_tip);
        verifyController = new LockViewController(this, savedInstanceState, rootView, this);
        verifyController.setPatternMode(SettingsStore.getInstance().getLockType() == 0);
        // The password to match is taken from the lock type: pattern when the type is 0, otherwise
        // the number password.
        correctPassword = verifyController.isPatternMode() ? SettingsStore.getInstance().getPatternPassword() : SettingsStore.getInstance().getNumberPassword();
        updateTipText();
        // Must run after verifyController is created, because the animation listener calls into
        // it.
        initShakeAnimation();
        tipView.setText("");
        // Registers before reading the remaining time so no tick is missed; the manual onTick call
        // then shows a countdown already running when the screen opens.
        CountdownTicker.getInstance().addListener(this);
        int toSecond = CountdownTicker.getInstance().getRemaining();
        onTick(toSecond, false);
        if (toSecond > 0) {
            verifyController.onPatternOrNumberReset();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_lock_verify_app;
    }

    @Override
    public void onTooShort(int size) {
        // Only inputs with fewer than 4 points are rejected with a message and a shake.
        if (size < 4) {
            tipView.setText(R.string.least_draw_four_point);
            tipView.setTextColor(Color.RED);
            tipView.startAnimation(shakeAnimation);
        }
    }

    @Override
    public void onComplete(String password) {
        // A match clears the count and the flag, then returns RESULT_OK to the caller of
        // startForVerify.
        if (password.equals(correctPassword)) {
            errorCount = 0;
            verifying = false;
            setResult(RESULT_OK);
            AndroidUtil.end(this);
            return;
        }
        // Worked example: a third failure shows pwd_not_matches with "2", the fourth shows
        // pwd_not_match with "1", and the fifth stops fingerprint and starts the countdown
        // instead.
        if (++errorCount < 5) {
            tipView.setTextColor(Color.RED);
            if (errorCount == 4) {
                tipView.setText(getString(R.string.pwd_not_match, String.valueOf(5 - errorCount)));
            } else {
                tipView.setText(getString(R.string.pwd_not_matches, String.valueOf(5 - errorCount)));
            }
        } else {
            gestureHelper.stopFingerprint();
            CountdownTicker.getInstance().startCountdown();
        }
        tipView.startAnimation(shakeAnimation);
    }

    @Override
    public boolean applyTo(Theme theme, Object flag, View view) {
        return verifyController.applyColorTheme(theme, flag, view);
    }

    @Override
    public void onAuthResult(boolean success) {
        // Results arriving after destroy are ignored, and a failed scan leaves the screen as it
        // is.
        if (!isDestroyed() && success) {
            verifying = false;
            setResult(Activity.RESULT_OK);
            AndroidUtil.end(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {// 答案正确，修改密码
            if (resultCode == Activity.RESULT_OK) {
                // Fingerprint is disabled while the password is being reset so a scan cannot close
                // the screen in the middle of it.
                gestureHelper.setEnabled(false);
                LockSettingActivity.launch(this, true, 1002);
            }
        } else if (requestCode == 1002) {// 添加密码
            if (resultCode == Activity.RESULT_OK) {
                errorCount = 0;
                // After a new password is saved, the lock type and expected password are read
                // again so the next attempt is checked against them.
                verifyController.setPatternMode(SettingsStore.getInstance().getLockType() == 0);
                correctPassword = verifyController.isPatternMode() ? SettingsStore.getInstance().getPatternPassword() : SettingsStore.getInstance().getNumberPassword();
                updateTipText();
            }
        }
    }

    @Override
    protected boolean shouldCheckAppLock() {
        // Returns false so the base class does not apply its app-lock check to the lock screen
        // itself.
        return false;
    }

    @Override
    public void onBackPressed() {
        long curTime = System.currentTimeMillis();
        // Two presses within 2000 ms send the task to the background without finishing, so the
        // lock cannot be dismissed by Back; a press at 1500 ms exits, one at 2500 ms shows the
        // toast again.
        if (lastBackPressTime == -1 || curTime - lastBackPressTime > 2000) {
            ToastUtils.show(this, R.string.click_to_exit_again);
            lastBackPressTime = curTime;
            return;
        }
        AppUtils.moveTaskToBack(this);
        lastBackPressTime = -1;
    }

    @Override
    public void onClick(View v) {
        gestureHelper.setEnabled(false);
        QuestionActivity.launch(this, 2, 1001);
    }

    @Override
    protected void onDestroy() {
        verifying = false;
        CountdownTicker.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (verifyController != null) {
            // Saves controller state into the bundle that initView later hands to a new
            // LockViewController.
            verifyController.restoreNumberState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guarded because the panel is created only in initView; scanning is tied to visibility,
        // resuming in onStart and stopping in onStop.
        if (gestureHelper != null) {
            gestureHelper.scheduleRetry();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (gestureHelper != null) {
            gestureHelper.stopFingerprint();
        }
    }
}
