/*
 * Backs up notes to Drive's hidden app-data folder, as a single shared controller. startBackup
 * runs on the main thread, shows a BackupProgressDialog and starts a thread running uploadBackup.
 * That thread creates an empty Drive entry, writes the backup to a local file, then uploads that
 * file into the entry. Results reach onFinished or onFailed through a CallbackMainThreadProxy, and
 * both call cleanupBackup: the local file is removed in every case, and the Drive entry too when
 * the run was cancelled or failed. The driveFile and backupPath fields carry state from the upload
 * thread to these handlers.
 */
package app.backup3;

import android.app.Activity;
import android.content.Context;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.task.notes.R;

import app.util.AppHolder;
import util.FileUtils;
import app.util.Logger2;
import utils.ToastUtils;

import app.common.AppStorage;
import app.common.DialogHelper;
import app.common.EventBus;

import dialog.DialogUtils;

import app.cloudsync.DriveFileHelper;
import app.cloudsync.ProgressFileContent;
import app.dialog.BackupProgressDialog;
import app.events.BackupFinishedEvent;
import app.backup2.BackupRuntimeError;
import app.executor.ThreadPools;

import java.io.IOException;
import java.util.Collections;

import net.calrorex.notes.activity.base.BaseActivity;

/**
 * 备份笔记到Drive
 */
public class DriveBackup extends ProgressController {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile DriveBackup instance;
    private String backupPath = "";
    /**
     * Drive entry of the current run; null before it is created and after cleanupBackup.
     */
    private File driveFile;

    private DriveBackup() {
    }

    private void cleanupBackup(Context context, boolean uploadCancelled) {
        if (FileUtils.exists(backupPath)) {
            FileUtils.delete(new java.io.File(backupPath));
        }
        // The entry is moved into a local and the field cleared before the asynchronous delete, so
        // the delete task keeps its own reference while the field is free for the next run.
        File backupFile = driveFile;
        driveFile = null;
        if (uploadCancelled && backupFile != null) {
            // The network delete runs on the I/O executor; only a cancelled or failed run deletes
            // its entry, while a completed backup keeps it.
            ThreadPools.getIoExecutor().execute(() -> {
                Drive drive = DriveFileHelper.getDrive(context);
                DriveFileHelper.deleteFile(drive, backupFile);
            });
        }
    }

    public static DriveBackup getInstance() {
        if (instance == null) {
            synchronized (DriveBackup.class) {
                if (instance == null) {
                    instance = new DriveBackup();
                }
            }
        }
        return instance;
    }

    /**
     * 在子线程执行
     */
    private void uploadBackup(Context context, Drive drive) {
        BackupFactory.CallbackMainThreadProxy callback = new BackupFactory.CallbackMainThreadProxy(this);
        try {
            String fileName = BackupFactory.backupFileName();
            File metadata = new File()
                    .setName(fileName);
            metadata.setParents(Collections.singletonList("appDataFolder"));
            // Creating a metadata-only entry first reserves the file id, and the update below
            // uploads the content into it. If this call throws, driveFile stays null from
            // startBackup, so cleanup has no Drive entry to delete.
            driveFile = drive.files().create(metadata)
                    .setFields("id, name").execute();
            if (driveFile == null) {
                throw new IOException();
            }
            backupPath = AppStorage.getLocalBackupDir() + fileName;
            BackupFactory.createBackupHandler(callback).backupToFile(backupPath);
            // The cancelled flag is read after the local write: a cancelled run skips the upload
            // and is reported as cancelled, so onFinished deletes the still-empty Drive entry.
            if (!cancelled) {
                ProgressFileContent fileContent = new ProgressFileContent("application/octet-stream",
                        new java.io.File(backupPath), callback, 80);
                // A Drive update request cannot write the parents field, so it is cleared from the
                // reused metadata before the update.
                metadata.setParents(null);
                driveFile = drive.files().update(driveFile.getId(), metadata, fileContent)
                        .setFields("id").execute();
            }
            callback.onProgress(100);
            callback.onFinished(context, cancelled);
        } catch (Exception e) {
            Logger2.error("myout", "backup error:" + e.toString());
            // BackupRuntimeError counts as a cancellation rather than a failure: no failure toast
            // is shown, but cleanup still deletes the local file and the Drive entry.
            if (e instanceof BackupRuntimeError) {
                callback.onFinished(context, true);
            } else {
                callback.onFailed(context, e);
            }
        }
    }

    private void showSuccessDialog(Activity activity) {
        DialogUtils.DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        builder.message = activity.getString(R.string.back_up_succeed);
        builder.positiveText = activity.getString(R.string.confirm);
        DialogUtils.show(activity, builder);
    }


    @Override
    public void onFinished(Context context, boolean isCancelled) {
        super.onFinished(context, isCancelled);
        BackupProgressDialog dialog1 = dialog;
        if (!isCancelled) {
            // Success deletes only the local temporary file; the uploaded Drive copy stays.
            cleanupBackup(context, false);
            dialog1.dismissThen(() -> {
                Activity ac = AppHolder.get().getTopActivity();
                // The success dialog opens on whatever activity is on top once the progress dialog
                // is gone. It is skipped if that activity is missing or destroyed, but the
                // finished event is still posted.
                if (ac != null && !ac.isDestroyed()) {
                    showSuccessDialog(ac);
                }
                EventBus.getInstance().post(new BackupFinishedEvent());
            });
        } else {
            dialog1.dismiss();
            cleanupBackup(context, true);
        }
    }

    @Override
    public void onFailed(Context context, Exception e) {
        super.onFailed(context, e);
        cleanupBackup(context, true);
        ToastUtils.show(context, R.string.backup_failed);
    }

    /**
     * 在主线程执行
     *
     * @param activity ac
     */
    public void startBackup(BaseActivity activity, Drive drive) {
        // A running backup (running true) only gets a new dialog with its current cancelled and
        // progress state; no second thread is started.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (!running) {
            running = true;
            cancelled = false;
            progress = 0;
            driveFile = null;
            dialog = new BackupProgressDialog(activity, this, true, false, 0);
            dialog.show();
            Context context = activity.getApplicationContext();
            // The worker gets the application context, not the activity, so it holds no reference
            // to the screen.
            new Thread(() -> uploadBackup(context, drive)).start();
        } else {
            dialog = new BackupProgressDialog(activity, this, true, cancelled, progress);
            dialog.show();
        }
    }

}
