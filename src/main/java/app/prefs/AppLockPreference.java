/*
 * Binds the app-lock row and its switch on the settings screen. Turning the lock on takes effect
 * at once on click. Turning it off first sends the user through LockVerifyActivity with request
 * code 1007, and the lock is disabled only when that returns RESULT_OK. A PreferencesChangedEvent
 * re-reads the stored state.
 */
package app.prefs;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.task.notes.R;

import app.ads.AppLockManager;
import app.events.PreferencesChangedEvent;
import app.prefs.store.WallpaperPrefs;

import net.calrorex.notes.activity.LockVerifyActivity;
import net.calrorex.notes.activity.base.BaseActivity;

public class AppLockPreference extends PreferenceItem implements android.view.View.OnClickListener {

    private final View view;
    private final SwitchCompat switchView;

    public AppLockPreference(BaseActivity activity, View root) {
        super(activity, root);
        view = root.findViewById(R.id.pref_app_lock);
        view.setOnClickListener(this);
        switchView = view.findViewById(R.id.pref_app_lock_switch);
        refreshState();
    }

    /**
     * The lock can be shown on only when WallpaperPrefs.hasLockPassword is true. Otherwise the
     * switch is forced off and the row disabled.
     */
    private void refreshState() {
        if (!WallpaperPrefs.hasLockPassword()) {
            switchView.setChecked(false);
            setEnabledState(view, false);
        } else {
            switchView.setChecked(AppLockManager.getInstance().isLockEnabled());
            setEnabledState(view, true);
        }
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof PreferencesChangedEvent) {
            refreshState();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Returns true for 1007 whatever the result, so the request code is claimed here, and a
        // cancelled check leaves the lock on.
        if (requestCode == 1007) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                switchView.setChecked(false);
                AppLockManager.getInstance().setLockEnabled(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The switch state decides the direction: unchecked means enable at once, checked means
        // ask for verification before disabling.
        if (!switchView.isChecked()) {
            switchView.setChecked(true);
            AppLockManager.getInstance().setLockEnabled(true);
        } else {
            LockVerifyActivity.start(activity, 1007);
        }
    }
}
