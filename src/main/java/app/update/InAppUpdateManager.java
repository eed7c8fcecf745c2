/*
 * Wraps the Play Core app update manager: it checks whether an update is available, starts the
 * update flow and reacts to install-state changes. getAppUpdateManager creates the underlying
 * manager lazily on first use and registers this object as its install-state listener, so
 * onStateUpdate only receives events after something has triggered that creation. checkForUpdate
 * reports its outcome through UpdateCallback, passing null on failure. State updates show toast
 * messages for pending, downloading, unknown and failed statuses, and call completeUpdate once the
 * download has finished.
 */
package app.update;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;

import app.util.AppHolder;
import app.util.ExceptionFormatter;
import app.util.Logger2;
import utils.ToastUtils;

/**
 * In-App updates
 */
public class InAppUpdateManager implements InstallStateUpdatedListener {
    /**
     * Null until getAppUpdateManager first runs.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Asynchronous: the callback runs from the task's success or failure listener, so it receives
     * the update info or null on failure. A successful task may also deliver null, so callers must
     * handle null.
     */
    void checkForUpdate(UpdateCallback callback) {
        Task<AppUpdateInfo> appUpdateInfoTask = getAppUpdateManager().getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Logging runs only when Logger2.debug is set and does not change what the
                // callback receives.
                if (Logger2.debug) {
                    if (appUpdateInfo != null) {
                        Log.i("UpdateManager",
                                   "checkUpdate onSuccess" +
                                   " flexibleAllowed: " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) +
                                   " immediateAllowed: " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) +
                                   " versionCode: " + appUpdateInfo.availableVersionCode() +
                                   " downloadSize: " + appUpdateInfo.totalBytesToDownload() +
                                   " installStatus: " + appUpdateInfo.installStatus() +
                                   " updateAvailability: " + appUpdateInfo.updateAvailability());
                    } else {
                        Log.i("UpdateManager", "checkUpdate onSuccess: null");
                    }
                }

                callback.onResult(appUpdateInfo);
            }
        });
        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (Logger2.debug) {
                    Log.i("UpdateManager", "checkUpdate onFailure:" + ExceptionFormatter.format(e));
                }

                callback.onResult(null);
            }
        });
    }

    /**
     * Any exception from completeUpdate is logged and turned into false, so the caller learns only
     * whether the call returned normally.
     */
    public boolean tryCompleteUpdate() {
        try {
            getAppUpdateManager().completeUpdate();
            return true;
        } catch (Exception e) {
            Logger2.error("UpdateManager", e);
        }

        return false;
    }

    /**
     * On the first call, creates the manager from the application held by AppHolder and registers
     * this object as its listener. Later calls find the field already set, so registration happens
     * once per manager.
     */
    public AppUpdateManager getAppUpdateManager() {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(AppHolder.getInstance().getApplication());
            appUpdateManager.registerListener(this);
        }

        return appUpdateManager;
    }

    @Override
    public void onStateUpdate(InstallState installState) {
        // Logs the raw status and download progress when Logger2.debug is set. The branches below
        // compare installStatus against InstallStatus constants, and a status matching none of
        // them does nothing.
        if (Logger2.debug) {
            Log.i("UpdateManager",
                       "onStateUpdate" +
                       " installStatus: " + installState.installStatus() +
                       " bytesDownloaded: " + installState.bytesDownloaded() +
                       " totalBytesToDownload: " + installState.totalBytesToDownload() +
                       " installErrorCode: " + installState.installErrorCode());
        }

        // Uses the field directly rather than the getter; it is non-null here because this
        // listener is registered only after the field has been set.
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            if (Logger2.debug) {
                Log.i("UpdateManager", "completeUpdate");
            }

            //После того как загрузка завершилась мы должны вызвать метод completeUpdate()
            //В случае если мы не вызовем данный метод, то обновление не завершиться
            appUpdateManager.completeUpdate();
        } else if (installState.installStatus() == InstallStatus.PENDING) {
            // The application may be null, in which case the toast is skipped and the method
            // returns.
            Application application = AppHolder.getInstance().getApplication();

            if (application == null) {
                return;
            }

            ToastUtils.show(application, UpdateStatusMessageIds.pendingMessage);
        } else if (installState.installStatus() == InstallStatus.DOWNLOADING) {
            Application application = AppHolder.getInstance().getApplication();

            if (application == null) {
                return;
            }

            ToastUtils.show(application, UpdateStatusMessageIds.downloadingMessage);
        } else if (installState.installStatus() == InstallStatus.UNKNOWN) {
            Application application = AppHolder.getInstance().getApplication();

            if (application == null) {
                return;
            }

            ToastUtils.show(application, UpdateStatusMessageIds.unknownStatusMessage);
        } else if (installState.installStatus() == InstallStatus.FAILED) {
            Application application = AppHolder.getInstance().getApplication();

            if (application == null) {
                return;
            }

            // The message ids hold no failure text; a failed install reports the unknown status.
            ToastUtils.show(application, UpdateStatusMessageIds.unknownStatusMessage);
        }
    }

    /**
     * Returns the Play Core result, or false if starting the flow throws; the exception is logged,
     * not rethrown.
     */
    public boolean startUpdateFlow(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
        try {
            return getAppUpdateManager().startUpdateFlowForResult(info, appUpdateType, activity, requestCode);
        } catch (Exception e) {
            Logger2.error("UpdateManager", e);
        }

        return false;
    }

    /**
     * Package-private, like checkForUpdate, so only code in this package can supply it.
     */
    interface UpdateCallback {
        void onResult(AppUpdateInfo appUpdateInfo);
    }
}
