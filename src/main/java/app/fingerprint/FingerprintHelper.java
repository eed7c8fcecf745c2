/*
 * Checks for fingerprint hardware and enrolment, and runs one fingerprint authentication at a
 * time. The static methods report on hardware and enrolled fingerprints and read or write the
 * app's fingerprint-lock setting. The lock counts as on only when a fingerprint is enrolled and
 * the setting is set. authenticate cancels any running session, then starts a new one whose
 * outcome reaches the AuthCallback as true or false. cancelAuthentication ends that session.
 */
package app.fingerprint;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.task.notes.R;

import utils.ToastUtils;

import app.prefs.store.AppSettings;

import net.calrorex.notes.activity.base.BaseActivity;

public class FingerprintHelper {

    /**
     * Holds the AuthenticationCallback. It is built anew on each authenticate call for that call's
     * activity and callback.
     */
    private FingerprintManagerCompat.AuthenticationCallback cancellationSignal;
    /**
     * The CancellationSignal passed to the running session. Null or cancelled means no session is
     * active.
     */
    private CancellationSignal fingerprintCallbackHolder;
    /**
     * Created lazily from the activity and dropped on cancel, so the next authenticate creates it
     * again.
     */
    private FingerprintManagerCompat fingerprintManager;

    public static boolean isHardwareDetected(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    public static boolean isFingerprintLockEnabled(Context context) {
        return hasEnrolledFingerprints(context)
                && AppSettings.getInstance().isFingerprintLockEnabled();
    }

    public static void setFingerprintLockEnabled(boolean isFingerprints) {
        AppSettings.getInstance().setFingerprintLockEnabled(isFingerprints);
    }

    public void authenticate(final BaseActivity activity, final AuthCallback callback) {
        // Ends any previous session first, so that at most one scan is listening at a time.
        cancelAuthentication();

        if (fingerprintManager == null) {
            fingerprintManager = FingerprintManagerCompat.from(activity);
        }

        if (fingerprintCallbackHolder == null || fingerprintCallbackHolder.isCanceled()) {
            fingerprintCallbackHolder = new CancellationSignal();
        }

        cancellationSignal = new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationFailed() {
                // A non-matching finger does not end the session, so this can fire several times
                // before a success.
                if (callback != null) {
                    callback.onAuthResult(false);
                }
                ToastUtils.showToast(activity, R.string.fingerprint_fail);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Only error codes 7 and 9 show the system's message. All other errors end quietly
                // and never reach the callback.
                if (errorCode == 7 || errorCode == 9) {
                    ToastUtils.showToast(activity, errString);
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                if (callback != null) {
                    callback.onAuthResult(true);
                }
            }
        };
        // Passes no crypto object, flags 0 and no handler.
        fingerprintManager.authenticate(
                null, 0, fingerprintCallbackHolder, cancellationSignal, null);
    }

    public void cancelAuthentication() {
        // Only a live signal is cancelled here, and clearing both fields makes the next
        // authenticate start fresh. A signal that was already cancelled is left in place, and
        // authenticate replaces it.
        if (fingerprintCallbackHolder != null && !fingerprintCallbackHolder.isCanceled()) {
            fingerprintCallbackHolder.cancel();
            fingerprintCallbackHolder = null;
            fingerprintManager = null;
        }
    }

    public interface AuthCallback {
        void onAuthResult(boolean result);
    }
}
