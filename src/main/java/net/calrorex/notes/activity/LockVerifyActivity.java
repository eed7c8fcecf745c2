/*
 * Asks the user to unlock with the stored pattern or number password, or with a fingerprint, and
 * reports the outcome through the activity result: RESULT_OK on success, and RESULT_CANCELED with
 * an "exit" extra when the user goes back. Each wrong entry raises the static failCount. The fifth
 * wrong entry stops the fingerprint panel and starts the shared CountdownTicker, whose ticks drive
 * the tip text until the lockout ends. If no password is stored yet, the screen chains
 * LockSettingActivity and QuestionActivity through request codes 1001 and 1002 instead. The reset
 * link chains QuestionActivity and LockSettingActivity through 1003 and 1004.
 */
package net.calrorex.notes.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lb.library.AndroidUtil;
import com.task.notes.R;

import utils.StatusBarHelper;
import utils.ToastUtils;

import app.prefs.store.SettingsStore;
import app.prefs.store.WallpaperPrefs;

import app.notes.ui.FingerprintPanel;
import app.notes.ui.LockViewController;

import app.event.Theme;
import app.event.ThemeManager;

import app.common.CountdownTicker;

import app.fingerprint.FingerprintHelper;

import net.calrorex.notes.activity.base.BaseActivity;

public class LockVerifyActivity extends BaseActivity
        implements LockViewController.LockListener, FingerprintHelper.AuthCallback,
        View.OnClickListener, CountdownTicker.TickListener {

    private String savedPassword;
    private TextView tipView;
    private LockViewController verifier;
    private FingerprintPanel lockView;
    /**
     * Static, so the count of wrong entries survives closing and reopening this screen within the
     * process. It is cleared by a correct entry or when a lockout countdown ends, and 5 is the
     * lockout threshold used throughout.
     */
    private static int failCount;
    /**
     * Built once by initShakeAnimation and replayed by both onComplete and onTooShort.
     */
    private TranslateAnimation shakeAnimation;

    private Theme theme;

    private void initShakeAnimation() {
        // Shakes the view sideways from -3 to 3 pixels over 600 ms; CycleInterpolator(3) makes it
        // swing back and forth three times in that span.
        shakeAnimation = new TranslateAnimation(-3f, 3f, 0f, 0f);
        shakeAnimation.setDuration(600);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setInterpolator(new CycleInterpolator(3f));
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The drawn or typed input is cleared as soon as the shake starts, not when it
                // ends.
                verifier.resetLock();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Input is reported as allowed again unless failCount is exactly 5, which means a
                // lockout has just begun. In that case the tip is left alone so the countdown text
                // stays visible.
                verifier.onLockError(failCount != 5);
                if (failCount != 5) {
                    refreshTipText();
                }
            }
        });
    }


    /**
     * Same as startWithForgetOption with the reset link allowed.
     */
    public static void start(Activity activity, int requestCode) {
        startWithForgetOption(activity, requestCode, true);
    }

    /**
     * 打开锁屏校验页面
     *
     * @param hasForgetPassword 是否显示"忘记密码"选项
     */
    public static void startWithForgetOption(Activity activity, int requestCode, boolean hasForgetPassword) {
        Intent intent = new Intent(activity, LockVerifyActivity.class);
        // initView reads this back with true as the default, so a missing extra still offers the
        // link.
        intent.putExtra("hasForgetPassword", hasForgetPassword);
        activity.startActivityForResult(intent, requestCode);
    }


    private void refreshTipText() {
        // Restores the neutral prompt for the current mode, in black on light themes and white
        // otherwise, replacing any red error or countdown text.
        tipView.setText(verifier.isPatternMode() ? R.string.please_draw_pattern : R.string.please_enter_password);
        tipView.setTextColor(theme.isLightMode() ? Color.BLACK : Color.WHITE);
    }

    @Override
    public void onTick(int remaining, boolean started) {
        // Guards against a call that arrives before initView has found the tip view.
        if (tipView != null) {
            if (remaining > 0) {
                tipView.setTextColor(Color.RED);
                // Example: remaining 3 picks the plural retry_seconds text, and remaining 1 picks
                // the singular retry_second text.
                if (remaining > 1) {
                    tipView.setText(getString(R.string.retry_seconds, String.valueOf(remaining)));
                } else {
                    tipView.setText(getString(R.string.retry_second, String.valueOf(remaining)));
                }
            } else {
                // initView passes started as false, which only restores the prompt. With started
                // true the lockout is treated as finished, so the fail count is cleared and
                // fingerprint listening resumes.
                if (started) {
                    failCount = 0;
                }
                tipView.setTextColor(theme.getHintColor());
                verifier.onLockSuccess();
                refreshTipText();
                if (started) {
                    lockView.startFingerprint();
                }
            }
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // verifier exists only after initView, and a theme change can be delivered before that.
        if (verifier != null) {
            verifier.applyTheme(theme);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Defaults to offering the reset link when there is no intent or no extra.
        boolean hasForgetPassword = true;
        Intent intent = getIntent();
        if (intent != null) {
            hasForgetPassword = intent.getBooleanExtra("hasForgetPassword", true);
        }

        theme = ThemeManager.getInstance().getTheme();
        StatusBarHelper.setStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(R.string.check_password);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The reset button appears only when the caller allows it and
        // WallpaperPrefs.hasSecurityQuestion() is true.
        if (hasForgetPassword && WallpaperPrefs.hasSecurityQuestion()) {
            TextView resetBtn = findViewById(R.id.reset_pwd);
            resetBtn.setVisibility(View.VISIBLE);
            resetBtn.setOnClickListener(this);
            resetBtn.setTextColor(theme.isLightMode() ? 0xFF6E6E6E : Color.WHITE);
        }

        lockView = new FingerprintPanel(this, view, this);
        lockView.setNormalColor(theme.isLightMode() ? 0xFF6E6E6E : 0x8AFFFFFF);
        tipView = (TextView) findViewById(R.id.password_tip);

        verifier = new LockViewController(this, savedInstanceState, view, this);
        // Lock type 0 selects pattern mode and any other value selects number mode. The stored
        // password compared in onComplete is then picked to match the mode.
        verifier.setPatternMode(SettingsStore.getInstance().getLockType() == 0);

        savedPassword = verifier.isPatternMode() ? SettingsStore.getInstance().getPatternPassword() : SettingsStore.getInstance().getNumberPassword();
        refreshTipText();

        initShakeAnimation();

        // With no stored password there is nothing to check against. The user is sent to create
        // one (request 1001), and the countdown listener is never registered.
        if (TextUtils.isEmpty(savedPassword)) {
            ToastUtils.show(this, R.string.set_password_first_tips);
            LockSettingActivity.launch(this, false, 1001);
            return;
        }

        tipView.setText("");
        // Registers with the process-wide ticker and applies its current state at once. A lockout
        // still running from an earlier visit therefore shows its remaining time, and the input is
        // reset now instead of at the next tick.
        CountdownTicker.getInstance().addListener(this);
        int remaining = CountdownTicker.getInstance().getRemaining();
        onTick(remaining, false);
        if (remaining > 0) {
            verifier.onPatternOrNumberReset();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_lock_verify;
    }

    @Override
    public void onComplete(String lastPwd) {
        // Exact string comparison against the password loaded in initView.
        if (lastPwd.equals(savedPassword)) {
            failCount = 0;
            setResult(RESULT_OK);
            AndroidUtil.end(this);
            return;
        }
        // Example: the first miss shows pwd_not_matches with 4 tries left, and the fourth miss
        // shows the singular pwd_not_match with 1 left. The fifth miss shows no count; it stops
        // the fingerprint panel and starts the lockout countdown.
        failCount++;
        if (failCount < 5) {
            tipView.setTextColor(Color.RED);
            if (failCount == 4) {
                tipView.setText(getString(R.string.pwd_not_match, String.valueOf(5 - failCount)));
            } else {
                tipView.setText(getString(R.string.pwd_not_matches, String.valueOf(5 - failCount)));
            }
        } else {
            lockView.stopFingerprint();
            CountdownTicker.getInstance().startCountdown();
        }
        // The shake runs on every miss, and its end callback decides whether input is allowed
        // again.
        tipView.startAnimation(shakeAnimation);
    }


    @Override
    public boolean applyTo(Theme theme, Object tag, View view) {
        return verifier.applyColorTheme(theme, tag, view);
    }

    @Override
    public void onAuthResult(boolean success) {
        // A fingerprint result that arrives after the activity is destroyed is ignored, and a
        // failed result changes nothing here.
        if (!isDestroyed() && success) {
            setResult(RESULT_OK);
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onTooShort(int count) {
        // A pattern of fewer than four points gets a warning and a shake, and the shake clears the
        // pattern when it starts.
        if (count < 4) {
            tipView.setText(R.string.least_draw_four_point);
            tipView.setTextColor(Color.RED);
            tipView.startAnimation(shakeAnimation);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001: if a password was created, a security question is set up next (1002); otherwise
        // the screen closes without setting a result. 1002: any result from the question screen
        // counts as success.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                QuestionActivity.launch(this, 0, 1002);
            } else {
                AndroidUtil.end(this);
            }
        } else if (requestCode == 1002) {
            setResult(RESULT_OK);
            AndroidUtil.end(this);
        } else if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                lockView.setEnabled(false);
                LockSettingActivity.launch(this, true, 1004);
            }
        } else if (requestCode == 1004) {
            if (resultCode == RESULT_OK) {
                Intent intent2 = new Intent();
                intent2.putExtra("reset", true);
                setResult(RESULT_OK, intent2);
                AndroidUtil.end(this);
            }
        }
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("exit", true);
        // The result is set before super finishes the activity, so the caller receives the cancel
        // together with the exit flag.
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Disables the fingerprint panel while the question screen checks the security answer
        // (type 2). Its result comes back as request 1003.
        lockView.setEnabled(false);
        QuestionActivity.launch(this, 2, 1003);
    }

    @Override
    protected void onDestroy() {
        // The ticker is a singleton, and unregistering here stops it from calling onTick on this
        // activity after it is gone.
        CountdownTicker.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (verifier != null) {
            // Hands the outgoing bundle to the controller. The controller gets the same bundle
            // back through its constructor in initView when the activity is recreated.
            verifier.restoreNumberState(bundle);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lockView != null) {
            // Paired with onStop, so fingerprint listening runs only while the screen is visible.
            lockView.scheduleRetry();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lockView != null) {
            lockView.stopFingerprint();
        }
    }


}
