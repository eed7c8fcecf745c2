/*
 * Shows the splash screen and gates entry to the main screen. A delayed handler message shows the
 * privacy prompt when it is due, then checks write-storage permission; goToMain runs only once
 * that permission is held. Runtime results are forwarded to PermissionUtil, and the activity
 * reacts in onPermissionsGranted and showPermissionRationale. The rationale dialog and the initial
 * request share request code 12306 with the check in onActivityResult, so these values have to
 * change together.
 */
package net.calrorex.notes.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prisario.privacy.PrivacyManager;
import com.prisario.privacy.PrivacyCallback;
import com.prisario.privacy.PrivacyPolicy;
import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.dialog.common.DialogConfig;
import com.lb.library.permission.PermissionDialog;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionUtil;
import com.task.notes.R;

import java.util.List;

import net.calrorex.notes.tool.ExportPaths;
import net.calrorex.notes.tool.NoteIntentHelper;
import net.calrorex.notes.tool.PermissionTips;
import net.calrorex.notes.tool.ViewUtils;
import net.calrorex.notes.ui.base.ActivityBase;

public class WelcomeActivity extends ActivityBase {

    /**
     * The single permission checked before each path to goToMain. Requests are built from this
     * whole array.
     */
    private static final String[] storagePermissions2 = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Only message 0 is handled. It is posted once in onCreate and removed in onDestroy, so a
     * pending splash step cannot run after the activity is destroyed.
     */
    @SuppressLint("HandlerLeak")
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // When the privacy prompt is due, the permission step waits for onAgreed.
                // Otherwise the same permission check runs immediately.
                if (PrivacyManager.shouldShow(WelcomeActivity.this)) {
                    ViewGroup root = WelcomeActivity.this.findViewById(R.id.privacy_layout);
                    PrivacyManager.show(WelcomeActivity.this, root, true, WelcomeActivity.this.getResources().getColor(R.color.color_theme), new PrivacyCallback() {
                        @Override
                        public PrivacyPolicy getPolicy() {
                            PrivacyPolicy privacyPolicy = new PrivacyPolicy();
                            // The policy text comes from a bundled asset, with a remote copy also
                            // supplied.
                            privacyPolicy.setAssetPath("AppPrivacy.txt");
                            privacyPolicy.setUrl("https://privacy.example/AppPrivacy.txt");
                            return privacyPolicy;
                        }

                        @Override
                        public void onAgreed() {
                            if (!PermissionUtil.hasPermissions(WelcomeActivity.this, storagePermissions2)) {
                                // Request code 12306 matches the rationale dialog and the check in
                                // onActivityResult.
                                PermissionRequest.Builder builder = new PermissionRequest.Builder(WelcomeActivity.this, 12306, storagePermissions2);
                                builder.setDialogConfig(PermissionTips.createDialogConfig(WelcomeActivity.this));
                                PermissionUtil.request(builder.build());
                            } else {
                                goToMain();
                            }
                        }
                    });
                } else {
                    if (!PermissionUtil.hasPermissions(WelcomeActivity.this, storagePermissions2)) {
                        PermissionRequest.Builder builder = new PermissionRequest.Builder(WelcomeActivity.this, 12306, storagePermissions2);
                        builder.setDialogConfig(PermissionTips.createDialogConfig(WelcomeActivity.this));
                        PermissionUtil.request(builder.build());
                    } else {
                        goToMain();
                    }
                }
            }
        }
    };

    @Override
    public void onPrivacyAgreed() {

    }

    /**
     * Initializes the intent helper and analytics, then hands launch a runnable. When that
     * runnable runs, it starts ActivityMain and finishes this screen, so back does not return to
     * the splash.
     */
    private void goToMain() {
        NoteIntentHelper.init(getApplicationContext());
        FirebaseAnalytics.getInstance(WelcomeActivity.this);
        NoteIntentHelper.launch(WelcomeActivity.this, new Runnable() {
            @Override
            public void run() {
                AndroidUtil.start(WelcomeActivity.this, ActivityMain.class);
                AndroidUtil.end(WelcomeActivity.this);
            }
        });
    }

    /**
     * Reuses the tips dialog config with the storage message, and gives the dialog the same
     * request code 12306 that onActivityResult checks.
     */
    @Override
    public void showPermissionRationale(int requestCode, List<String> perms) {
        DialogConfig config = PermissionTips.createDialogConfig(this);
        config.message = getResources().getString(R.string.permissions_storage_msg);
        PermissionDialog.Builder builder = new PermissionDialog.Builder(this);
        builder.setDialogConfig(config);
        builder.setRequestCode(12306);
        builder.build().show();
    }

    /**
     * Re-checks the permission directly instead of relying on perms. If it is still missing, the
     * rationale dialog is shown again.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (PermissionUtil.hasPermissions(WelcomeActivity.this, storagePermissions2)) {
            goToMain();
        } else {
            showPermissionRationale(requestCode, perms);
        }
    }

    /**
     * On return with 12306 the activity either proceeds to main, or closes this screen if the
     * permission is still not held.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12306) {
            if (PermissionUtil.hasPermissions(WelcomeActivity.this, storagePermissions2)) {
                goToMain();
            } else {
                AndroidUtil.end(WelcomeActivity.this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The export and backup directories are ensured on every creation, before any permission
        // check runs.
        ViewUtils.ensureDirectory(ExportPaths.EXPORT_DIR);
        ViewUtils.ensureDirectory(ExportPaths.BACKUP_DIR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtil.applyStatusBar(WelcomeActivity.this);
        // When this activity is launched again into an existing task and was brought to the front
        // rather than being the task root, this copy finishes at once and no splash message is
        // posted.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
        }
        // The splash step runs 1500 ms after creation.
        splashHandler.sendEmptyMessageDelayed(0, 1500);
    }

    @Override
    protected void onDestroy() {
        // Clears the pending splash message before teardown, so the handler never runs against a
        // destroyed activity.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the runtime result to PermissionUtil with this activity as the target of its
        // callbacks.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
