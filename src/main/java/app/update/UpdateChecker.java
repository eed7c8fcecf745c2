package app.update;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.prefs.store.AppSettings;

import net.calrorex.notes.activity.base.BaseActivity;

/**
 * Asks the store through InAppUpdateManager whether a newer version exists, publishes the answer
 * for the settings row, and starts the store's update flow when there is one.
 */
public class UpdateChecker {
    private static final String KEY_REMINDER = "pref_update_reminder";
    private static final int REQUEST_UPDATE = 40001;
    private static UpdateChecker instance;

    private final InAppUpdateManager updateManager = new InAppUpdateManager();
    /**
     * Counts as the latest version until a check finds an update.
     */
    private final MutableLiveData<UpdateState> updateState = new MutableLiveData<>(new UpdateState(true));

    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /**
     * The check at the main screen's first start; skipped on recreation and while the reminder is
     * off.
     */
    public void check(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState == null && isReminderEnabled()) {
            checkForUpdate(activity);
        }
    }

    public void checkForUpdate(final Activity activity) {
        updateManager.checkForUpdate(new InAppUpdateManager.UpdateCallback() {
            @Override
            public void onResult(AppUpdateInfo info) {
                boolean available = info != null && info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
                updateState.setValue(new UpdateState(!available));
                if (!available || activity.isFinishing()) {
                    return;
                }
                int type = info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) ? AppUpdateType.FLEXIBLE : AppUpdateType.IMMEDIATE;
                updateManager.startUpdateFlow(info, type, activity, REQUEST_UPDATE);
            }
        });
    }

    public void observeUpdateState(BaseActivity activity, Observer<UpdateState> observer) {
        updateState.observe(activity, observer);
    }

    public boolean isReminderEnabled() {
        return AppSettings.getInstance().getBoolean(KEY_REMINDER, true);
    }

    public void setReminderEnabled(boolean enabled) {
        AppSettings.getInstance().putBoolean(KEY_REMINDER, enabled);
    }

    public static class UpdateState {
        private final boolean latestVersion;

        UpdateState(boolean latestVersion) {
            this.latestVersion = latestVersion;
        }

        public boolean isLatestVersion() {
            return latestVersion;
        }
    }
}
