/*
 * Shows a password lock screen and decides what happens after a correct entry based on the
 * "key_from_type" integer the caller passes. The LockView reports success to finishAfterVerify and
 * failure to onVerifyFailed, and the shared LockCountdown singleton feeds its ticks back into the
 * view. The forgotten-password path opens ActivityQuestion in answer-check mode. A verified answer
 * there suspends the lock and switches fromType to 4, so the next startPasswordSetup call finishes
 * with RESULT_OK instead of opening setup. Setup launches ActivityQuestion under request codes
 * chosen from fromType, and onActivityResult handles their results.
 */
package net.calrorex.notes.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.android.passwordui.view.LockView;
import com.android.passwordui.view.OnVerifyCompleteListener;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;
import com.task.notes.R;

import net.calrorex.notes.entity.Note;
import net.calrorex.notes.ui.base.ActivityBase;

import core.app.security.lock.LockCountdown;
import core.app.security.lock.LockUtil;
import core.app.theme.ThemeManager;

public class ActivityLock extends ActivityBase implements OnVerifyCompleteListener, LockCountdown.OnCountdownListener {

    private LockView lockView;

    private Toolbar toolbar;

    /**
     * Read from "key_from_type" and defaults to 0 when the extra or the intent is missing. It
     * selects the branch in finishAfterVerify and startPasswordSetup, and onActivityResult
     * overwrites it with 4 after a security answer is verified.
     */
    private int fromType;

    /**
     * Taken from "key_note_item" and read only when fromType is 2, where it goes to
     * NoteEditActivity.launchEditor. It stays null if the extra is absent.
     */
    private Note note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        applyActionBarHeight();
        lockView = contentView.findViewById(R.id.lock_view);
        lockView.setOnVerifyCompleteListener(this);
        lockView.setOnForgetPasswordListener(new LockView.OnForgetPasswordListener() {
            @Override
            public void onForgetPassword() {
                startQuestionActivity();
            }
        });
        // The countdown is a singleton, so this activity registers itself here and onDestroy
        // clears it. Without that, ticks would keep reaching a destroyed activity.
        LockCountdown.getInstance().setListener(this);
        toolbar = findViewById(R.id.lock_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(ActivityLock.this);
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("key_from_type", 0);
            note = intent.getParcelableExtra("key_note_item");
        }

        // Starting with fromType 4 puts the view in the same suspended state that a verified
        // security answer (request 1507) produces.
        if (fromType == 4) {
            lockView.suspend();
        }
        applyNightMode(ThemeManager.getInstance().isNightMode());
    }

    @Override
    public void applyNightMode(boolean nightMode) {
        super.applyNightMode(nightMode);
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onCountdownTick(long millisUntilFinished) {
        try {
            // Ticks can arrive while the activity is being torn down, so a null view is skipped
            // and any exception is printed rather than thrown back into the countdown.
            if (lockView != null) {
                lockView.showCountdown(millisUntilFinished);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finishAfterVerify() {
        // Values 0 and 5 return RESULT_OK to the caller, and 2 opens the editor for the note. All
        // three then finish. Every other value, including 1, 3 and 4, returns early and leaves the
        // lock screen open.
        switch (fromType) {
            case 0:
                setResult(Activity.RESULT_OK);
                break;
            case 2:
                NoteEditActivity.launchEditor(this, this.note, false);
                break;
            case 5:
                setResult(Activity.RESULT_OK);
                break;
            default:
                return;
        }
        AndroidUtil.end(this);
    }

    @Override
    public void onVerifyFailed() {
        // The view is reset so another attempt can be typed, and the shared countdown is refreshed
        // after each failed attempt.
        lockView.resetState();
        LockCountdown.getInstance().refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1024 is the setup started when fromType is 0. The screen closes whatever the
            // outcome, but RESULT_OK is passed on only if setup returned it.
            case 1024:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    AndroidUtil.end(this);
                } else {
                    AndroidUtil.end(this);
                }
                break;
            case 1025:
            case 1026:
                // These codes finish only when setup returned OK and LockUtil reports a password
                // set. Otherwise the lock screen stays open.
                if (resultCode == Activity.RESULT_OK && LockUtil.isPasswordSet()) {
                    setResult(Activity.RESULT_OK);
                    AndroidUtil.end(this);
                }
                break;
            case 1049:
                if (resultCode == Activity.RESULT_OK && LockUtil.isPasswordSet()) {
                    setResult(Activity.RESULT_OK);
                    AndroidUtil.end(this);
                }
                break;
            case 1507:
                // ActivityQuestion adds "key_verify_state" only after a matching answer. Its skip
                // button returns RESULT_OK with no data, so a skip never reaches this branch.
                if (resultCode == Activity.RESULT_OK && data != null
                        && data.getStringExtra("key_verify_state") != null) {
                    lockView.suspend();
                    LockCountdown.getInstance().refresh();
                    // Setting fromType to 4 makes the next startPasswordSetup call show a success
                    // toast and finish with RESULT_OK instead of launching question setup.
                    this.fromType = 4;
                    ToastUtil.show(ActivityLock.this, R.string.forget_password_try_again);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AndroidUtil.end(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lockView != null) {
            // The lock view is reloaded here and in onResume so its layout follows the new
            // configuration.
            lockView.reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lockView != null) {
            lockView.reload();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before super so the singleton stops calling into this instance.
        LockCountdown.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public void startPasswordSetup() {
        Intent intent = new Intent(this, ActivityQuestion.class);
        intent.putExtra("key_operation_type", 0);
        intent.putExtra("show_skip", true);
        int requestCode;
        // fromType 0, 1 and 3 map to request codes 1024, 1025 and 1026. Type 4 finishes at once
        // with RESULT_OK, and any other type does nothing.
        if (fromType == 0) {
            requestCode = 1024;
        } else if (fromType == 4) {
            ToastUtil.show(ActivityLock.this, R.string.modified_successfully);
            setResult(Activity.RESULT_OK);
            AndroidUtil.end(this);
            return;
        } else if (fromType == 1) {
            requestCode = 1025;
        } else if (fromType == 3) {
            requestCode = 1026;
        } else {
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens ActivityQuestion in answer-check mode (operation type 1) with the skip button hidden.
     * Its result comes back under 1507.
     */
    private void startQuestionActivity() {
        Intent intent = new Intent(this, ActivityQuestion.class);
        intent.putExtra("show_skip", false);
        intent.putExtra("key_operation_type", 1);
        startActivityForResult(intent, 1507);
    }
}
