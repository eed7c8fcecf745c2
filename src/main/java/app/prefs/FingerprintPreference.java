/*
 * Binds the fingerprint-lock row and its switch. The row is hidden on devices without fingerprint
 * hardware and otherwise follows hasLockPassword, as the app-lock row does. Clicking with no
 * enrolled fingerprints opens a dialog with request code 1005, and if fingerprints are enrolled
 * when it returns, the lock is turned on. With fingerprints enrolled, a click just flips the
 * switch and stores the new state.
 */
package app.prefs;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.task.notes.R;

import app.fingerprint.FingerprintHelper;
import app.fingerprint.SettingsIntents;
import app.events.PreferencesChangedEvent;
import app.prefs.store.WallpaperPrefs;

import net.calrorex.notes.activity.base.BaseActivity;

public class FingerprintPreference extends PreferenceItem implements View.OnClickListener {

    private final View view;
    private final SwitchCompat switchView;

    public FingerprintPreference(BaseActivity activity, View root) {
        super(activity, root);
        view = root.findViewById(R.id.pref_fingerprint);
        view.setOnClickListener(this);
        switchView = view.findViewById(R.id.pref_fingerprint_switch);
        refreshState();
    }

    /**
     * The row is hidden without fingerprint hardware. With hardware it is enabled only when
     * hasLockPassword is true, and the switch is forced off otherwise.
     */
    private void refreshState() {
        if (FingerprintHelper.isHardwareDetected(activity)) {
            view.setVisibility(View.VISIBLE);
            if (!WallpaperPrefs.hasLockPassword()) {
                switchView.setChecked(false);
                setEnabledState(view, false);
            } else {
                boolean enabled = FingerprintHelper.isFingerprintLockEnabled(activity);
                switchView.setChecked(enabled);
                setEnabledState(view, true);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof PreferencesChangedEvent) {
            refreshState();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // resultCode is not checked; enrollment is re-read instead, so a return after fingerprints
        // were enrolled turns the lock on whatever resultCode holds.
        if (requestCode == 1005) {
            if (FingerprintHelper.hasEnrolledFingerprints(activity)) {
                FingerprintHelper.setFingerprintLockEnabled(true);
                refreshState();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (!FingerprintHelper.hasEnrolledFingerprints(activity)) {
            SettingsIntents.showEnableFingerprintDialog(activity, null, 1005);
        } else {
            switchView.setChecked(!switchView.isChecked());
            // The switch is read after flipping, so the stored flag matches the displayed state.
            FingerprintHelper.setFingerprintLockEnabled(switchView.isChecked());
        }
    }
}
