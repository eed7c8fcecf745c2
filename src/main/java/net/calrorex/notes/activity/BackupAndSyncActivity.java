/*
 * Settings screen for Google sign-in, cloud sync, auto sync, cloud and local backups, plain-text
 * export and restoring from a picked file. It is a SyncManager listener: initView registers and
 * replays the current state, onProgress drives the rotating icon and the last-sync text, and
 * onDestroy unregisters and stops the animation. Export runs on the IO executor and posts its
 * result back to the UI thread. Results of sign-in (request 12121) and the file picker (101) come
 * back through onActivityResult.
 */
package net.calrorex.notes.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.task.notes.R;

import app.cloudsync.GoogleAuthHelper;
import app.cloudsync.SyncManager;
import app.common.AppStorage;
import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.NoteExporter;
import app.util.AppHolder;
import utils.StatusBarHelper;
import utils.ToastUtils;
import app.dialog.NoteDialogs;
import app.event.Theme;
import app.executor.ThreadPools;
import app.prefs.store.AppSettings;
import dialog.DialogUtils;

import java.io.File;

import net.calrorex.notes.activity.base.BaseActivity;

public class BackupAndSyncActivity extends BaseActivity implements View.OnClickListener, SyncManager.SyncListener {

    private SwitchCompat autoSyncSwitch;
    private TextView lastSyncText;
    private TextView accountInfoText;
    private TextView restoreFolderText;
    private ImageView syncIcon;
    private ValueAnimator syncAnimator;

    /**
     * 异步导出文本
     */
    private void exportTextAsync() {
        // File writing is kept off the UI thread; only the toast or dialog is posted back with
        // runOnUiThread.
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The name is the export directory plus "QuickNotes_", a timestamp and ".txt"; the
                // directory string is expected to end with a separator.
                String fileName = AppStorage.getExportDir() + "QuickNotes_" + AppUtils.createTimestampName() + ".txt";
                final boolean success = NoteExporter.exportNotesToFile(BackupAndSyncActivity.this, fileName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            showExportResult(fileName);
                        } else {
                            ToastUtils.show(BackupAndSyncActivity.this, R.string.failed_sdcard_export);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts or stops a rotation of the sync icon; repeated calls with the same value are harmless
     * because the animator is reused and not restarted.
     */
    private void setSyncAnimating(boolean animating) {
        if (animating) {
            if (syncAnimator == null) {
                // Created lazily once: 0 to 360 degrees in 500 ms, repeated forever with a linear
                // interpolator, so one full turn every half second.
                syncAnimator = ValueAnimator.ofInt(0, 360);
                syncAnimator.setInterpolator(new LinearInterpolator());
                syncAnimator.setDuration(500);
                syncAnimator.setRepeatCount(ValueAnimator.INFINITE);
                syncAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int progress = (Integer) animation.getAnimatedValue();
                        if (syncIcon != null) {
                            syncIcon.setRotation(progress);
                        }
                    }
                });
            }
            if (!syncAnimator.isRunning()) {
                syncAnimator.start();
            }
        } else {
            if (syncAnimator != null && syncAnimator.isRunning()) {
                syncAnimator.cancel();
            }
            if (syncIcon != null) {
                // Stopping also resets the icon to 0 degrees so it does not stay tilted wherever
                // the animation was cancelled.
                syncIcon.setRotation(0);
            }
        }
    }

    private void showExportResult(String fileName) {
        File file = new File(fileName);
        DialogUtils.DialogBuilder builder = DialogHelper.createDefaultTipBuilder(this);
        builder.title = getString(R.string.export_text);
        // The dialog shows the file name and the parent folder, with a trailing "/" added to the
        // folder.
        builder.message = getString(R.string.format_exported_file_location, file.getName(), file.getParent() + "/");
        builder.positiveText = getString(R.string.confirm);
        DialogUtils.show(this, builder);
    }

    private void showSyncResultTip(int errorCode) {
        // Result toasts are shown only while this screen is the current activity, so a sync
        // finishing elsewhere stays silent.
        Activity activity = AppHolder.getInstance().getCurrentActivity();
        if (!(activity instanceof BackupAndSyncActivity)) {
            return;
        }
        // Code 0 shows sync_complete, 3 shows version_upgrade_tips, 2 shows retry_seconds filled
        // with "30", and any other code shows sync_failed.
        if (errorCode == 0) {
            ToastUtils.show(this, R.string.sync_complete);
        } else if (errorCode == 3) {
            ToastUtils.show(this, R.string.version_upgrade_tips);
        } else if (errorCode == 2) {
            ToastUtils.showText(this, getString(R.string.retry_seconds, "30"));
        } else {
            ToastUtils.show(this, R.string.sync_failed);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateLastSyncTime() {
        if (lastSyncText != null) {
            long time = AppSettings.getInstance().getLastSyncTime();
            // A stored time of 0 means no sync has happened yet.
            if (time == 0) {
                lastSyncText.setText(R.string.not_sync_tips);
            } else {
                lastSyncText.setText(getString(R.string.last_sync_date) + " " + AppUtils.formatYearShort(time));
            }
        }
    }

    /**
     * 显示登录的账号
     */
    public void showGoogleAccount(GoogleSignInAccount account) {
        // A null account shows the not-signed-in message; an account without an email shows
        // "unknown".
        if (account == null) {
            accountInfoText.setText(R.string.google_account_not_login_message);
        } else {
            String email = account.getEmail();
            if (email == null) {
                email = "unknown";
            }
            accountInfoText.setText(email);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarHelper.setStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(R.string.sync_and_backup);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.pref_google_account).setOnClickListener(this);
        accountInfoText = findViewById(R.id.pref_google_account_info);
        findViewById(R.id.pref_sync).setOnClickListener(this);
        syncIcon = findViewById(R.id.pref_sync_icon);
        lastSyncText = findViewById(R.id.pref_last_sync_date);
        updateLastSyncTime();
        findViewById(R.id.pref_auto_sync).setOnClickListener(this);
        autoSyncSwitch = findViewById(R.id.pref_auto_sync_switch);
        autoSyncSwitch.setChecked(AppSettings.getInstance().isAutoSync());
        findViewById(R.id.pref_cloud_backup_notes).setOnClickListener(this);
        findViewById(R.id.pref_export_text).setOnClickListener(this);
        findViewById(R.id.pref_restore_from_local).setOnClickListener(this);
        restoreFolderText = findViewById(R.id.pref_restore_from_local_folder);
        // Shows the backup folder path under the restore row.
        restoreFolderText.setText(AppStorage.getBackupDir());
        findViewById(R.id.pref_local_backup_notes).setOnClickListener(this);

        GoogleAuthHelper.initClient(this);
        SyncManager.addListener(this);
        // Replays the current sync state with showTip false, so opening the screen during or after
        // a sync never produces a toast.
        onProgress(SyncManager.getState(), SyncManager.getProgress(), false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_backup_sync;
    }

    @Override
    public boolean applyTo(Theme theme, Object flag, View view) {
        // Views tagged "divider" get a low-alpha background that depends on light or dark mode;
        // other tags fall back to the base class.
        if ("divider".equals(flag)) {
            view.setBackgroundColor(theme.isLightMode() ? 0x0a000000 : 0x0affffff);
            return true;
        }
        return super.applyTo(theme, flag, view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in result is passed on whatever the result code; the picker result is used only
        // when it is OK and carries a non-null Uri.
        if (requestCode == 12121) {
            GoogleAuthHelper.handleSignInResult(this, data);
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                NoteDialogs.showRestoreFromUriDialog(this, uri);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pref_export_text:
                // Export and local backup run only once the permission callback lets the Runnable
                // run.
                runAfterPermissionGrantAlt(new Runnable() {
                    @Override
                    public void run() {
                        exportTextAsync();
                    }
                });
                break;
            case R.id.pref_local_backup_notes:
                runAfterPermissionGrantAlt(new Runnable() {
                    @Override
                    public void run() {
                        BackupLocalActivity.start(BackupAndSyncActivity.this, false);
                    }
                });
                break;
            case R.id.pref_restore_from_local:
                // Opens a picker for any file type; the choice comes back as request 101.
                AppUtils.pickContent(this, "*/*", 101);
                break;
            case R.id.pref_google_account:
                // Tapping the account row signs in when signed out and asks to sign out when
                // signed in.
                if (!GoogleAuthHelper.isSignedIn()) {
                    GoogleAuthHelper.startSignIn(this);
                } else {
                    GoogleAuthHelper.confirmSignOut(this);
                }
                break;
            case R.id.pref_sync:
                // Sync and cloud backup start sign-in instead when no account is signed in; the
                // action is not queued, so the user must tap again after signing in.
                if (!GoogleAuthHelper.isSignedIn()) {
                    GoogleAuthHelper.startSignIn(this);
                } else {
                    SyncManager.startSync(this, GoogleAuthHelper.getAccount());
                }
                break;
            case R.id.pref_cloud_backup_notes:
                if (!GoogleAuthHelper.isSignedIn()) {
                    GoogleAuthHelper.startSignIn(this);
                } else {
                    BackupLocalActivity.start(this, true);
                }
                break;
            case R.id.pref_auto_sync:
                // The whole row is the click target, so the switch is flipped by hand and the
                // setting saved to match.
                boolean newValue = !autoSyncSwitch.isChecked();
                autoSyncSwitch.setChecked(newValue);
                AppSettings.getInstance().setAutoSync(newValue);
                // Turning auto sync on also syncs at once if signed in; turning it off only stores
                // the setting.
                if (newValue) {
                    if (GoogleAuthHelper.isSignedIn()) {
                        SyncManager.startSync(this, GoogleAuthHelper.getAccount());
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        SyncManager.removeListener(this);
        setSyncAnimating(false);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start so the sign-in state is refreshed whenever the screen becomes
        // visible.
        GoogleAuthHelper.restoreSignIn(this);
    }

    @Override
    public void onProgress(int state, int code, boolean showTip) {
        // State 0 means a sync is running and code is the progress shown in the synchronizing
        // text; any other state means it ended and code is the result passed to showSyncResultTip.
        if (state == 0) {
            setSyncAnimating(true);
            if (lastSyncText != null) {
                lastSyncText.setText(getString(R.string.synchronizing, code));
            }
        } else {
            setSyncAnimating(false);
            updateLastSyncTime();
            if (showTip) {
                showSyncResultTip(code);
            }
        }
    }
}
