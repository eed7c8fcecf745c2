/*
 * A lock screen widget that either checks an entered pattern or number password against the stored
 * one or, when no password is in force, takes the input twice to set a new one. initViews inflates
 * the layout, reads stored settings to choose the lockState and input mode, and wires both input
 * views to report back through onComplete, onInputChanged, onStart and onPatternInvalid. Each
 * wrong entry shows a red, shaking message whose animation listener blocks input while it plays;
 * the fifth hands off to LockManager and keeps input blocked. Success or a new password is
 * reported through VerifyCompleteListener.
 */
package com.android.passwordui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.ui.password.ColorRes;
import lib.ui.password.DrawableRes;
import lib.ui.password.IdRes;
import lib.ui.password.LayoutRes;
import lib.ui.password.StringRes;
import lib.ui.password.lock.LockFlags;
import lib.ui.password.lock.LockManager;
import app.event.ThemeManager;
import app.prefs.store.SettingsStore;
import app.prefs.store.WallpaperPrefs;

import utils.ScreenUtils;

public class LockView extends LinearLayout implements PatternListener, View.OnClickListener, Animation.AnimationListener {
    private int mode;
    private boolean hasLock;
    private boolean hasFallback;
    /**
     * LOCK_STATE_CHECK compares input with savedPassword; LOCK_STATE_FALLBACK runs the
     * enter-then-confirm flow that stores a new password.
     */
    private int lockState;
    /**
     * Stored password for the current mode, reloaded by updateUi.
     */
    private String savedPassword;
    /**
     * Empty means the next input is a first entry; otherwise the next input is compared with it as
     * the confirmation.
     */
    private String firstPassword = "";
    /**
     * Wrong entries in the check state; reload keeps the count and only resetState clears it.
     */
    private int errorCount;
    private View switchModeView;
    private ForgetPasswordListener forgetPasswordListener;
    private View forgetPasswordView;
    private PatternLockView patternLockView;
    private NumberLockView numberLockView;
    private NumberPwdView numberPwdView;
    private ImageView iconView;
    private TextView subtitleView;
    private TextView messageView;
    private TextView tipText;
    private TextView actionView;
    private View numberContainer;
    private TranslateAnimation shakeAnimation;
    private VerifyCompleteListener verifyCompleteListener;
    /**
     * When set, the view rebuilds into the set flow with the mode switch shown and forget-password
     * hidden.
     */
    private boolean disabled;
    private boolean swapped;

    public LockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initShake();
    }

    private void initShake() {
        // Moves the message 3 pixels to either side over 600 ms; CycleInterpolator(3) makes it
        // swing three times in that time.
        shakeAnimation = new TranslateAnimation(-3, 3, 0, 0);
        shakeAnimation.setDuration(600);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setInterpolator(new CycleInterpolator(3f));
        shakeAnimation.setAnimationListener(this);
    }

    private void initViews() {
        // Landscape uses the alternate layout; reload removes the old children first, so this
        // inflate replaces them.
        inflate(getContext(), ScreenUtils.isLandscape(getContext()) ? LayoutRes.lockViewAlternate
                : LayoutRes.lockView, this);
        hasLock = WallpaperPrefs.isPasswordSet();
        hasFallback = WallpaperPrefs.hasSecurityQuestion();
        // The check state needs a stored password and neither flag set; otherwise the view falls
        // back to setting a password.
        lockState = hasLock && !disabled && !swapped ? LOCK_STATE_CHECK : LOCK_STATE_FALLBACK;
        mode = SettingsStore.getInstance().getLockType();
        // swapped selects the opposite mode from the stored lock type.
        if (swapped) {
            mode = mode == MODE_NUMBER ? MODE_PATTERN : MODE_NUMBER;
        }
        tipText = findViewById(IdRes.tip);
        messageView = findViewById(IdRes.message);

        patternLockView = this.findViewById(IdRes.patternLockView);
        patternLockView.setOnCompleteListener(this);

        numberContainer = findViewById(IdRes.numberContainer);
        numberPwdView = findViewById(IdRes.numberPwdView);
        numberLockView = findViewById(IdRes.numberLockView);
        numberLockView.setOnCompleteListener(this);
        numberPwdView.setLockView(numberLockView);

        switchModeView = findViewById(IdRes.switchMode);
        switchModeView.setOnClickListener(this);
        iconView = findViewById(IdRes.icon);
        subtitleView = findViewById(IdRes.subtitle);
        actionView = findViewById(IdRes.action);
        forgetPasswordView = findViewById(IdRes.forgetPassword);
        forgetPasswordView.setOnClickListener(this);
        updateUi();
        actionView.setBackgroundResource(ThemeManager.getInstance().isDarkTheme() ? DrawableRes.actionBackgroundDark
                : DrawableRes.actionBackground);
        // The theme is applied after updateUi, so it covers the texts and visibility just set.
        ThemeManager.getInstance().applyTheme(this);
    }

    @Override
    public void onPatternInvalid(int count) {
        // Patterns of fewer than 4 points get a warning; longer invalid patterns are ignored here.
        if (count < 4) {
            showMessage(getResources().getString(StringRes.patternTooShort));
        }
    }

    /**
     * mode holds the value from getLockType and is written back with setLockType, so these are the
     * stored lock type values.
     */
    private static final int MODE_NUMBER = 1;
    private static final int MODE_PATTERN = 0;
    private static final int LOCK_STATE_CHECK = 1;
    private static final int LOCK_STATE_FALLBACK = 0;

    @Override
    public void onComplete(String input) {
        if (lockState == LOCK_STATE_CHECK) {
            if (input.equals(savedPassword)) {
                if (mode == MODE_NUMBER) {
                    numberPwdView.reset();
                } else {
                    patternLockView.reset();
                }
                // On a match the active input is cleared, the global unlocked flag is set, and
                // then the listener is notified if one is set.
                LockFlags.unlocked = true;
                if (verifyCompleteListener != null) {
                    verifyCompleteListener.onVerifySuccess();
                }
            } else {
                // Example: the first wrong entry leaves 4 and uses the plural text, and the fourth
                // leaves 1 and uses the singular text. The fifth clears the message and calls
                // onAttemptsExhausted; with errorCount at 5, onAnimationEnd then leaves input
                // disabled.
                ++errorCount;
                if (errorCount < 5) {
                    int leftCount = 5 - errorCount;
                    showMessage(getResources().getString(leftCount > 1 ? StringRes.attemptsLeft
                                    : StringRes.attemptLeft,
                            "" + leftCount));
                } else {
                    showMessage("");
                    LockManager.getInstance().onAttemptsExhausted();
                }
            }
        } else {
            // First entry of a new password: keep it, clear the input and ask for confirmation.
            if (TextUtils.isEmpty(firstPassword)) {
                firstPassword = input;
                if (mode == MODE_NUMBER) {
                    numberPwdView.reset();
                    messageView.setText(StringRes.confirmNumberPassword);
                } else {
                    patternLockView.reset();
                    messageView.setText(StringRes.confirmPattern);
                }
            } else {
                if (firstPassword.equals(input)) {
                    if (mode == MODE_NUMBER) {
                        numberPwdView.reset();
                        SettingsStore.getInstance().setNumberPassword(input);
                    } else {
                        patternLockView.reset();
                        SettingsStore.getInstance().setPatternPassword(input);
                    }
                    LockFlags.unlocked = true;
                    // The chosen mode becomes the stored lock type, so the next initViews starts
                    // in this mode.
                    SettingsStore.getInstance().setLockType(mode);
                    if (verifyCompleteListener != null) {
                        verifyCompleteListener.onPasswordSet();
                    }
                } else {
                    showMessage(getResources().getString(mode == MODE_NUMBER ? StringRes.numberPasswordMismatch
                            : StringRes.patternMismatch));
                }
                // Cleared after both a match and a mismatch, so after a mismatch the flow starts
                // again from the first entry.
                firstPassword = "";
            }
        }
    }

    @Override
    public void onInputChanged(int progress) {
        // Passes input progress on to the number password view's indicator.
        if (numberPwdView != null) {
            numberPwdView.setProgress(progress);
        }
    }

    @Override
    public void onStart() {
        // Once attempts are exhausted, the empty message and red colour stay instead of the
        // prompt.
        if (errorCount >= 5) {
            return;
        }
        messageView.setTextColor(ThemeManager.getInstance().isDarkTheme() ? 0xFFFFFFFF :
                getResources().getColor(ColorRes.textNormal));
        // As soon as new input begins, red error text goes back to the normal colour and prompt;
        // in the set flow the prompt depends on whether a first entry is pending.
        if (lockState == LOCK_STATE_CHECK) {
            messageView.setText(mode == MODE_NUMBER ? StringRes.enterNumberPassword : StringRes.drawPattern);
        } else {
            if (!TextUtils.isEmpty(firstPassword)) {
                messageView.setText(mode == MODE_NUMBER ? StringRes.confirmNumberPassword :
                        StringRes.confirmPattern);
            } else {
                messageView.setText(mode == MODE_NUMBER ? StringRes.setNumberPassword : StringRes.drawPattern);
            }
        }
    }

    /**
     * Rebuilds every child and rereads stored settings; errorCount and firstPassword keep their
     * values.
     */
    public void reload() {
        removeAllViews();
        initViews();
    }

    private void updateUi() {
        messageView.setTextColor(ThemeManager.getInstance().isDarkTheme() ? 0xFFFFFFFF :
                getResources().getColor(ColorRes.textNormal));
        // The tip is hidden only in the check state.
        tipText.setVisibility(lockState == LOCK_STATE_CHECK ? GONE : VISIBLE);
        if (mode == MODE_NUMBER) {
            savedPassword = SettingsStore.getInstance().getNumberPassword();
            // In pattern mode the prompt is the same in both states.
            messageView.setText(lockState == LOCK_STATE_CHECK ? StringRes.enterNumberPassword
                    : StringRes.setNumberPassword);
            patternLockView.setVisibility(INVISIBLE);
            numberContainer.setVisibility(VISIBLE);
            iconView.setImageResource(DrawableRes.iconNumber);
            subtitleView.setText(StringRes.numberModeTitle);
            actionView.setText(StringRes.numberModeAction);
        } else {
            savedPassword = SettingsStore.getInstance().getPatternPassword();
            messageView.setText(StringRes.drawPattern);
            patternLockView.setVisibility(VISIBLE);
            numberContainer.setVisibility(INVISIBLE);
            iconView.setImageResource(DrawableRes.iconPattern);
            subtitleView.setText(StringRes.patternModeTitle);
            actionView.setText(StringRes.patternModeAction);
        }
        // The mode switch shows only when no lock is in force or the view is disabled;
        // forget-password needs a stored security question and neither flag set.
        switchModeView.setVisibility(hasLock && !disabled ? GONE : VISIBLE);
        forgetPasswordView.setVisibility(hasFallback && !disabled && !swapped ?
                VISIBLE : GONE);
    }

    public void toggleMode() {
        // Leaving number mode clears the digits and dots; leaving pattern mode resets the grid and
        // re-enables it, undoing any disable left by a shake or countdown.
        if (mode == MODE_NUMBER) {
            numberPwdView.reset();
            numberLockView.clearInput();
            mode = MODE_PATTERN;
        } else {
            patternLockView.reset();
            patternLockView.setInputEnabled(true);
            mode = MODE_NUMBER;
        }
        updateUi();
        // Dropping the first entry discards a half-finished set flow, so a confirmation is never
        // compared with an entry made in the other mode.
        firstPassword = "";
    }

    /**
     * Shows red text and shakes it; input is blocked for the length of the animation, and once
     * attempts are exhausted it stays blocked until resetState.
     */
    public void showMessage(String message) {
        // Even an empty message shakes, which blocks input for the length of the animation.
        messageView.setTextColor(0xffff0000);
        messageView.setText(message);
        if (mode == MODE_PATTERN) {
            patternLockView.markError();
        }
        messageView.startAnimation(shakeAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Only the active mode's input view is blocked.
        if (mode == MODE_NUMBER) {
            numberLockView.setCanClick(false);
        } else {
            patternLockView.setInputEnabled(false);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mode == MODE_NUMBER) {
            if (numberLockView != null) {
                // After the shake, input comes back only while fewer than 5 wrong entries were
                // made; the dots or the pattern are cleared either way.
                numberLockView.setCanClick(errorCount < 5);
            }
            numberPwdView.setProgress(0);
        } else {
            patternLockView.setInputEnabled(errorCount < 5);
            patternLockView.reset();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public int getLockState() {
        return lockState;
    }

    public void resetState() {
        // Re-enables input and clears the count, then shows the check-state prompt for the current
        // mode whatever the lockState is.
        setEnabled(true);
        errorCount = 0;
        messageView.setTextColor(ThemeManager.getInstance().isDarkTheme() ? 0xFFFFFFFF :
                getResources().getColor(ColorRes.textNormal));
        if (mode == MODE_NUMBER) {
            numberPwdView.reset();
            messageView.setText(StringRes.enterNumberPassword);
        } else {
            patternLockView.reset();
            patternLockView.setInputEnabled(true);
            messageView.setText(StringRes.drawPattern);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the mode switch and forget-password views registered in initViews.
        int i = v.getId();
        if (i == IdRes.switchMode) {
            toggleMode();
        } else if (i == IdRes.forgetPassword) {
            if (forgetPasswordListener != null) {
                forgetPasswordListener.onForgetPassword();
            }
        }
    }

    public void suspend() {
        // disabled survives reload, so the rebuilt view stays in the set flow with the mode switch
        // visible.
        disabled = true;
        reload();
    }

    public void showCountdown(long remainingSeconds) {
        // Example: 30 seconds uses the plural text and 1 uses the singular. Input stays off until
        // resetState or setEnabled(true).
        setEnabled(false);
        messageView.setTextColor(0xFFFF0000);
        messageView.setText(getResources().getString(remainingSeconds > 1 ?
                StringRes.retryInSeconds : StringRes.retryInSecond, "" + remainingSeconds));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the active mode's input view changes, so after a mode switch the other view may be
        // in a different enabled state.
        if (mode == MODE_NUMBER) {
            numberLockView.setCanClick(enabled);
        } else {
            patternLockView.setInputEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public void setOnForgetPasswordListener(ForgetPasswordListener
                                                    forgetPasswordListener) {
        this.forgetPasswordListener = forgetPasswordListener;
    }

    public void setOnVerifyCompleteListener(VerifyCompleteListener
                                                    verifyCompleteListener) {
        this.verifyCompleteListener = verifyCompleteListener;
    }

    /**
     * Callback for the forget-password control, fired from onClick.
     */
    public interface ForgetPasswordListener {
        void onForgetPassword();
    }
}
