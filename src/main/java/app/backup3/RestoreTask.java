/*
 * Restores notes from a backup read from either a content Uri or a Drive file, as a single shared
 * progress controller. restoreFromUri and restoreFromDrive both go through startRestore, which
 * shows a BackupProgressDialog and starts one worker thread. That thread opens the matching input
 * stream and hands it to the backup handler's restoreFrom. Results reach onFinished or onFailed
 * through a CallbackMainThreadProxy. On success a toast is shown and a LabelsChangedEvent is
 * posted; on failure the toast depends on the exception type.
 */
package app.backup3;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.task.notes.R;

import app.common.IoUtils;
import app.util.Logger2;
import utils.ToastUtils;

import app.common.EventBus;

import java.io.InputStream;

import net.calrorex.notes.activity.base.BaseActivity;

import app.events.LabelsChangedEvent;
import app.backup2.BackupException;
import app.backup2.BackupRuntimeError;
import app.dialog.BackupProgressDialog;

public class RestoreTask extends ProgressController {
    private static volatile RestoreTask instance;

    private RestoreTask() {
    }

    /**
     * fromUri selects the source, and the arguments for the other source are null. While a restore
     * runs, a second call only shows a new dialog with the current cancelled and progress state
     * and starts no thread.
     */
    private void startRestore(BaseActivity activity, boolean fromUri, Uri fileUri, Drive drive, File driveFile) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (!running) {
            running = true;
            cancelled = false;
            progress = 0;
            dialog = new BackupProgressDialog(activity, this, false, false, 0);
            dialog.show();
            Context ct = activity.getApplicationContext();
            // The stream is opened and read on this worker thread, off the main thread.
            new Thread(() -> {
                if (fromUri) {
                    readUriStream(ct, fileUri);
                } else {
                    downloadAndRestore(ct, drive, driveFile);
                }
            }).start();
        } else {
            dialog = new BackupProgressDialog(activity, this, false, cancelled, progress);
            dialog.show();
        }
    }

    public static RestoreTask getInstance() {
        if (instance == null) {
            synchronized (RestoreTask.class) {
                if (instance == null) {
                    instance = new RestoreTask();
                }
            }
        }
        return instance;
    }

    private void readUriStream(Context context, Uri uri) {
        BackupFactory.CallbackMainThreadProxy callback = new BackupFactory.CallbackMainThreadProxy(this);
        InputStream stream = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            stream = contentResolver.openInputStream(uri);
            BackupFactory.createBackupHandler(callback).restoreFrom(stream);
            callback.onProgress(100);
            // A normal return is always reported as not cancelled, because the cancelled field is
            // not consulted here; a cancellation arrives only as a BackupRuntimeError.
            callback.onFinished(context, false);
        } catch (Exception e) {
            Logger2.error("myout", "restore error:" + e);
            if (e instanceof BackupRuntimeError) {
                callback.onFinished(context, true);
            } else {
                callback.onFailed(context, e);
            }
        } finally {
            // Closed in finally whether the restore succeeded, was cancelled or failed.
            IoUtils.close(stream);
        }
    }

    /**
     * drive is the Drive client, and file is the Drive file entry, of which only its id is used.
     */
    private void downloadAndRestore(Context context, Drive drive, File file) {
        BackupFactory.CallbackMainThreadProxy callback = new BackupFactory.CallbackMainThreadProxy(this);
        InputStream is = null;
        try {
            is = drive.files().get(file.getId()).executeMediaAsInputStream();
            BackupFactory.createBackupHandler(callback).restoreFrom(is);
            callback.onProgress(100);
            callback.onFinished(context, false);
        } catch (Exception e) {
            Logger2.error("myout", "restore error:" + e);
            if (e instanceof BackupRuntimeError) {
                callback.onFinished(context, true);
            } else {
                callback.onFailed(context, e);
            }
        } finally {
            IoUtils.close(is);
        }
    }

    @Override
    public void onFinished(Context context, boolean cancelled) {
        super.onFinished(context, cancelled);
        BackupProgressDialog dialog1 = dialog;
        // The parameter hides the inherited cancelled field. On success, the toast and events wait
        // until the dialog is dismissed. A cancelled restore only closes the dialog and has no
        // file to remove.
        if (!cancelled) {
            dialog1.dismissThen(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context, R.string.restore_succeed);
                    EventBus.getInstance().post(new LabelsChangedEvent());
                    EventBus.getInstance().notifyStart();
                }
            });
        } else {
            dialog1.dismiss();
        }
    }

    @Override
    public void onFailed(Context context, Exception e) {
        super.onFailed(context, e);
        // A BackupException gets the version-upgrade tip instead of the generic restore-failed
        // message.
        if (e instanceof BackupException) {
            ToastUtils.show(context, R.string.version_upgrade_tips);
        } else {
            ToastUtils.show(context, R.string.restore_failed);
        }
    }

    public void restoreFromDrive(BaseActivity activity, Drive drive, File driveFile) {
        startRestore(activity, false, null, drive, driveFile);
    }

    public void restoreFromUri(BaseActivity activity, Uri uri) {
        startRestore(activity, true, uri, null, null);
    }
}
