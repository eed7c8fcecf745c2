/*
 * Lets the user clear the lock password and everything that depends on it. A click, acted on only
 * while a password exists, starts LockVerifyActivity with request code 1006. A RESULT_OK for that
 * code clears note locks, turns off the fingerprint and app locks, resets WallpaperPrefs,
 * refreshes widgets and posts change events on the IO executor. The row's enabled state follows
 * hasLockPassword and is refreshed on each PreferencesChangedEvent.
 */
package app.prefs;

import android.view.View;

import com.task.notes.R;

import utils.ToastUtils;

import app.ads.AppLockManager;
import app.common.EventBus;
import app.dao.NoteDao;
import app.events.LabelsChangedEvent;
import app.events.PreferencesChangedEvent;
import app.executor.ThreadPools;
import app.fingerprint.FingerprintHelper;
import app.prefs.store.NoteWidgetIntents;
import app.prefs.store.WallpaperPrefs;
import app.prefs.store.WidgetUtils;

import net.calrorex.notes.activity.LockVerifyActivity;
import net.calrorex.notes.activity.base.BaseActivity;

public class ClearPasswordPreference extends PreferenceItem implements View.OnClickListener {

    private final View view;

    public ClearPasswordPreference(BaseActivity activity, View root) {
        super(activity, root);
        view = root.findViewById(R.id.pref_clear_password);
        view.setOnClickListener(this);
        refreshState();
    }

    /**
     * The row is enabled only when WallpaperPrefs.hasLockPassword is true.
     */
    private void refreshState() {
        setEnabledState(view, WallpaperPrefs.hasLockPassword());
    }

    private void clearPasswordData() {
        // The work runs on the IO executor, so the DAO and widget calls are not made on the UI
        // thread.
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NoteDao.getInstance().clearAllLocks();
                FingerprintHelper.setFingerprintLockEnabled(false);
                AppLockManager.getInstance().setLockEnabled(false);
                // Settings are reset before PreferencesChangedEvent is posted, so listeners such
                // as this row re-read hasLockPassword after the reset.
                WallpaperPrefs.resetSettings();
                WidgetUtils.refreshSearchWidgets(activity);
                NoteWidgetIntents.sendWidgetUpdate(activity);
                EventBus.getInstance().post(new PreferencesChangedEvent());
                EventBus.getInstance().post(new LabelsChangedEvent());
                EventBus.getInstance().notifyStart();
                ToastUtils.show(activity, R.string.succeed);
            }
        });
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof PreferencesChangedEvent) {
            refreshState();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Returns true for 1006 even when verification was cancelled, claiming the request code,
        // and nothing is cleared in that case.
        if (requestCode == 1006) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                clearPasswordData();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // A click does nothing when hasLockPassword is false.
        if (WallpaperPrefs.hasLockPassword()) {
            LockVerifyActivity.start(activity, 1006);
        }
    }
}
