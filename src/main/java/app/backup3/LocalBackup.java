/*
 * Writes a notes backup to a local file, keeps it on success and shows its name, size, date and
 * location. startBackup, on the main thread, shows a BackupProgressDialog and starts a thread
 * running writeBackup. That thread writes to a path from BackupFactory and reports through a
 * CallbackMainThreadProxy to onFinished or onFailed. A cancelled or failed run deletes the file; a
 * completed one keeps it and posts a BackupFinishedEvent. backupPath is the state shared between
 * the worker thread and these handlers. The inherited running, cancelled and progress fields let a
 * later startBackup call rejoin a run in progress.
 */
package app.backup3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.task.notes.R;

import app.util.AppHolder;
import util.FileUtils;
import app.util.Logger2;
import utils.ToastUtils;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.EventBus;
import app.common.FileSizeFormatter;

import app.event.ThemeManager;

import dialog.DialogUtils;

import java.io.File;

import net.calrorex.notes.activity.base.BaseActivity;

import app.events.BackupFinishedEvent;
import app.backup2.BackupRuntimeError;
import app.dialog.BackupProgressDialog;

/**
 * 备份至本地
 */
public class LocalBackup extends ProgressController {
    private static volatile LocalBackup instance;
    /**
     * Set by writeBackup at the start of each run and read by the result handlers to show or
     * delete the file.
     */
    private String backupPath = "";

    private LocalBackup() {
    }

    /**
     * Called on cancel and on failure so no partial backup is left in place.
     */
    private void deleteBackupFile() {
        if (FileUtils.exists(backupPath)) {
            FileUtils.delete(new java.io.File(backupPath));
        }
    }

    /**
     * Double-checked locking on the volatile field creates at most one instance across threads.
     */
    public static LocalBackup getInstance() {
        if (instance == null) {
            synchronized (LocalBackup.class) {
                if (instance == null) {
                    instance = new LocalBackup();
                }
            }
        }
        return instance;
    }

    private void writeBackup(Context context) {
        BackupFactory.CallbackMainThreadProxy callback = new BackupFactory.CallbackMainThreadProxy(this);
        try {
            backupPath = BackupFactory.backupFilePath();
            BackupFactory.createBackupHandler(callback).backupToFile(backupPath);
            callback.onProgress(100);
            // cancelled is read after the write returns, so a run the user cancelled that ends
            // without throwing is still reported as cancelled and its file is deleted.
            callback.onFinished(context, cancelled);
        } catch (Exception e) {
            Logger2.error("myout", "backup error:" + e.toString());
            // BackupRuntimeError counts as a cancellation: the file is deleted and no failure
            // toast is shown.
            if (e instanceof BackupRuntimeError) {
                callback.onFinished(context, true);
            } else {
                callback.onFailed(context, e);
            }
        }
    }

    private void showBackupInfo(Activity activity, String backupFilePath) {
        DialogUtils.DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        // Inflated with no parent, so the layout's root layout parameters are not applied; the
        // builder shows the view as custom content below the message.
        @SuppressLint("InflateParams") View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_backup_info, null);
        builder.customView = contentView;
        builder.message = activity.getString(R.string.back_up_succeed);
        builder.positiveText = activity.getString(R.string.confirm);
        TextView tvFileName = contentView.findViewById(R.id.tv_file_name);
        TextView tvFileSize = contentView.findViewById(R.id.tv_file_size);
        TextView tvFileDate = contentView.findViewById(R.id.tv_file_date);
        TextView tvFileLocation = contentView.findViewById(R.id.tv_file_location);
        TextView tvName = contentView.findViewById(R.id.tv_name);
        TextView tvSize = contentView.findViewById(R.id.tv_size);
        TextView tvDate = contentView.findViewById(R.id.tv_date);
        TextView tvLocation = contentView.findViewById(R.id.tv_location);
        // All eight labels get one text colour chosen by whether the current theme is dark: light
        // text on a dark theme, dark text otherwise.
        boolean isDarkScheme = ThemeManager.getInstance().getTheme().isDark();
        tvFileName.setTextColor(isDarkScheme ? 0xfffafafa : 0xff101010);
        tvFileSize.setTextColor(isDarkScheme ? 0xfffafafa : 0xff101010);
        tvFileDate.setTextColor(isDarkScheme ? 0xfffafafa : 0xff101010);
        tvFileLocation.setTextColor(isDarkScheme ? 0xfffafafa : 0xff101010);
        tvName.setTextColor(isDarkScheme ? 0xfffafafa : 0xff101010);
        tvSize.setTextColor(isDarkScheme ? 0xfffafafa : 0xff101010);
        tvDate.setTextColor(isDarkScheme ? 0xfffafafa : 0xff101010);
        tvLocation.setTextColor(isDarkScheme ? 0xfffafafa : 0xff101010);
        // Name, size, date and absolute location are read from the file on disk when the dialog is
        // built, after the write has finished.
        java.io.File file = new java.io.File(backupFilePath);
        tvFileName.setText(file.getName());
        tvFileSize.setText(FileSizeFormatter.formatSize(activity, file.length()));
        tvFileDate.setText(AppUtils.formatYearShort(file.lastModified()));
        tvFileLocation.setText(file.getAbsolutePath());
        DialogUtils.show(activity, builder);
    }


    @Override
    public void onFinished(Context context, boolean isCancelled) {
        super.onFinished(context, isCancelled);
        BackupProgressDialog dialog1 = dialog;
        // The path is copied now because the dismiss callback runs later, and a new run would
        // overwrite backupPath.
        String fileName = backupPath;
        if (!isCancelled) {
            // The info dialog opens on the top activity once the progress dialog is gone. A
            // missing or destroyed activity skips it, but the event is still posted.
            dialog1.dismissThen(() -> {
                Activity ac = AppHolder.get().getTopActivity();
                if (ac != null && !ac.isDestroyed()) {
                    showBackupInfo(ac, fileName);
                }
                EventBus.getInstance().post(new BackupFinishedEvent());
            });
        } else {
            dialog1.dismiss();
            deleteBackupFile();
        }
    }

    @Override
    public void onFailed(Context context, Exception e) {
        super.onFailed(context, e);
        deleteBackupFile();
        ToastUtils.show(context, R.string.backup_failed);
    }

    /**
     * 在主线程执行
     *
     * @param activity ac
     */
    public void startBackup(BaseActivity activity) {
        // Dismiss any showing dialog so two never stack. While a backup runs (running true),
        // only a new dialog is shown with its current cancelled and progress state.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (!running) {
            running = true;
            cancelled = false;
            progress = 0;
            dialog = new BackupProgressDialog(activity, this, true, false, 0);
            dialog.show();
            Context context = activity.getApplicationContext();
            // The worker gets the application context, not the activity, so it can outlive the
            // screen.
            new Thread(() -> writeBackup(context)).start();
        } else {
            dialog = new BackupProgressDialog(activity, this, true, cancelled, progress);
            dialog.show();
        }
    }

}
