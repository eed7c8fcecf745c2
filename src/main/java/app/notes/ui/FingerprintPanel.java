/*
 * Controls the fingerprint icon of a lock screen. startFingerprint shows the icon and starts
 * authentication when fingerprint lock is enabled and the CountdownTicker has nothing remaining;
 * it hides the icon when fingerprint lock is off. Results go to the caller's callback first. A
 * failure then tints the icon red for 1800 ms before restoring normalColor. Tapping the icon calls
 * startFingerprint again.
 */
package app.notes.ui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.task.notes.R;

import app.common.CountdownTicker;
import app.fingerprint.FingerprintHelper;

import net.calrorex.notes.activity.base.BaseActivity;

public class FingerprintPanel implements FingerprintHelper.AuthCallback, OnClickListener {

    private final BaseActivity activity;
    private final ImageView icon;
    private int normalColor;
    private FingerprintHelper fingerprintHelper;
    private final FingerprintHelper.AuthCallback callback;
    private boolean enabled = true;

    public FingerprintPanel(BaseActivity activity, View rootView, FingerprintHelper.AuthCallback callback) {
        this.activity = activity;
        this.callback = callback;
        icon = rootView.findViewById(R.id.fingerprint_icon);
        icon.setOnClickListener(this);
        // INVISIBLE keeps the icon's space until startFingerprint makes it VISIBLE or GONE.
        icon.setVisibility(View.INVISIBLE);
        normalColor = activity.getResources().getColor(R.color.color_theme);
        icon.setColorFilter(normalColor);
    }

    public void stopFingerprint() {
        if (fingerprintHelper != null)
            fingerprintHelper.cancelAuthentication();
    }

    public void scheduleRetry() {
        if (icon != null && enabled) {
            // Posted to the icon's message queue, so the start runs after the current work rather
            // than inside this call.
            icon.post(this::startFingerprint);
        }
        // Reset to true after every call, so setEnabled(false) suppresses only the next
        // scheduleRetry.
        enabled = true;
    }

    // Starts fingerprint authentication unless the lock countdown is still running.
    public void startFingerprint() {
        if (FingerprintHelper.isFingerprintLockEnabled(activity)) {
            icon.setVisibility(View.VISIBLE);
            // While the countdown is running, the icon stays visible but no authentication starts;
            // a tap tries again.
            if (CountdownTicker.getInstance().getRemaining() == 0) {
                // Created once and reused, so stopFingerprint cancels the same helper that
                // authenticate used.
                if (fingerprintHelper == null)
                    fingerprintHelper = new FingerprintHelper();
                fingerprintHelper.authenticate(activity, this);
            }
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onAuthResult(boolean success) {
        if (callback != null)
            callback.onAuthResult(success);
        if (!success) {
            icon.setColorFilter(0xffff0000);
            // normalColor is read when the delay ends, so a setNormalColor call during the 1800 ms
            // still takes effect.
            icon.postDelayed(() -> icon.setColorFilter(normalColor), 1800);
        }
    }

    @Override
    public void onClick(View v) {
        startFingerprint();
    }
}
