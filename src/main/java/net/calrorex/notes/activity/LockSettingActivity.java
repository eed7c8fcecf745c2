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
import com.prisario.richeditorlibrary.view.LockStyleView;
import com.task.notes.R;

import utils.StatusBarHelper;
import utils.ToastUtils;

import app.prefs.store.SettingsStore;

import app.notes.ui.LockViewController;

import app.event.Theme;
import app.event.ThemeManager;

import net.calrorex.notes.activity.base.BaseActivity;

/**
 * Sets a new pattern or number password. The first entry is kept and the second must match it;
 * only then are the password and its lock type stored, and the screen finishes with RESULT_OK.
 */
public class LockSettingActivity extends BaseActivity
        implements LockViewController.LockListener, LockStyleView.OnLockStyleChangedListener {

    private TextView tipView;
    private LockViewController controller;
    /**
     * Empty until the first entry is taken; cleared again after a mismatch or a mode switch.
     */
    private String firstPassword = "";
    private boolean modify;
    /**
     * Set from the launching intent, so a screen opened from the app lock skips the lock check.
     */
    private boolean forbidAppLock;
    private TranslateAnimation shakeAnimation;
    private Theme theme;

    /**
     * @param modify true when an existing password is replaced (change or reset after the
     *               security question); a toast then confirms the change.
     */
    public static void launch(Activity activity, boolean modify, int requestCode) {
        Intent intent = new Intent(activity, LockSettingActivity.class);
        intent.putExtra("modify", modify);
        AppLockVerifyActivity.markForbidOpenAppLock(activity, intent);
        activity.startActivityForResult(intent, requestCode);
    }

    private void initShakeAnimation() {
        shakeAnimation = new TranslateAnimation(-3f, 3f, 0f, 0f);
        shakeAnimation.setDuration(600);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setInterpolator(new CycleInterpolator(3f));
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                controller.resetLock();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                controller.onLockError(true);
                refreshTipText();
            }
        });
    }

    private void refreshTipText() {
        if (controller.isPatternMode()) {
            tipView.setText(TextUtils.isEmpty(firstPassword) ? R.string.please_draw_pattern : R.string.confirm_pattern);
        } else {
            tipView.setText(TextUtils.isEmpty(firstPassword) ? R.string.set_number_password : R.string.confirm_number_password);
        }
        tipView.setTextColor(theme.isLightMode() ? Color.BLACK : Color.WHITE);
    }

    private void showError(int resId) {
        tipView.setText(resId);
        tipView.setTextColor(Color.RED);
        tipView.startAnimation(shakeAnimation);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            modify = intent.getBooleanExtra("modify", false);
            forbidAppLock = AppLockVerifyActivity.isForbidOpenAppLock(intent);
        }
        theme = ThemeManager.getInstance().getTheme();
        StatusBarHelper.setStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(modify ? R.string.update_password : R.string.settings_set_psw);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tipView = (TextView) findViewById(R.id.password_tip);
        controller = new LockViewController(this, savedInstanceState, view, this);
        // Starts in the stored lock type: 0 is the pattern, any other value the number password.
        boolean pattern = SettingsStore.getInstance().getLockType() == 0;
        controller.setPatternMode(pattern);
        LockStyleView styleView = (LockStyleView) findViewById(R.id.lock_style);
        styleView.setLockStyle(pattern ? LockStyleView.LockStyle.PATTERN : LockStyleView.LockStyle.NUMBER);
        styleView.setOnLockStyleChangedListener(this);
        initShakeAnimation();
        refreshTipText();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_lock_setting;
    }

    @Override
    public void onLockStyleChanged(LockStyleView view, LockStyleView.LockStyle lockStyle, boolean needCall) {
        // The first entry belonged to the other mode, so it is dropped.
        firstPassword = "";
        tipView.clearAnimation();
        controller.clearLock();
        controller.setPatternMode(lockStyle == LockStyleView.LockStyle.PATTERN);
        refreshTipText();
    }

    @Override
    public void onComplete(String password) {
        if (TextUtils.isEmpty(firstPassword)) {
            firstPassword = password;
            controller.onLockSuccess();
            refreshTipText();
            return;
        }
        if (!firstPassword.equals(password)) {
            // A mismatch restarts from the first entry.
            firstPassword = "";
            showError(controller.isPatternMode() ? R.string.pattern_mismatch : R.string.number_password_mismatch);
            return;
        }
        if (controller.isPatternMode()) {
            SettingsStore.getInstance().setPatternPassword(password);
        } else {
            SettingsStore.getInstance().setNumberPassword(password);
        }
        // The type is stored only with a confirmed password, so it always names the one in use.
        SettingsStore.getInstance().setLockType(controller.isPatternMode() ? 0 : 1);
        if (modify) {
            ToastUtils.show(this, R.string.modified_successfully);
        }
        setResult(RESULT_OK);
        AndroidUtil.end(this);
    }

    @Override
    public void onTooShort(int count) {
        if (count < 4) {
            showError(R.string.least_draw_four_point);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (controller != null) {
            controller.applyTheme(theme);
        }
    }

    @Override
    public boolean applyTo(Theme theme, Object tag, View view) {
        return controller != null && controller.applyColorTheme(theme, tag, view);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (controller != null) {
            controller.restoreNumberState(outState);
        }
    }

    @Override
    protected boolean shouldCheckAppLock() {
        return !forbidAppLock;
    }
}
