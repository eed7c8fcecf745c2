/*
 * Lets the user reach the security question screen, but only once a lock password exists. A tap
 * first sends the user through LockVerifyActivity with request code 1003 and the forget option
 * off. When that result reaches handleActivityResult as OK, QuestionActivity is launched.
 */
package app.prefs;

import android.content.Intent;
import android.view.View;

import com.task.notes.R;

import app.events.PreferencesChangedEvent;
import app.prefs.store.WallpaperPrefs;

import net.calrorex.notes.activity.LockVerifyActivity;
import net.calrorex.notes.activity.QuestionActivity;
import net.calrorex.notes.activity.base.BaseActivity;

// 找回密码
public class SecurityQuestionPreference extends PreferenceItem implements View.OnClickListener {
    private final View view;

    public SecurityQuestionPreference(BaseActivity activity, View moreLayoutView) {
        super(activity, moreLayoutView);

        this.view = moreLayoutView.findViewById(R.id.pref_set_question);
        this.view.setOnClickListener(this);
        this.updateVisibility();
    }

    private void updateVisibility() {
        // The row is enabled only while hasLockPassword() is true, and this is rechecked on
        // every PreferencesChangedEvent.
        PreferenceItem.setEnabledState(this.view, WallpaperPrefs.hasLockPassword());
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof PreferencesChangedEvent) {
            this.updateVisibility();
        }

    }

    /**
     * Returns false for any code other than 1003, so the caller can offer the result to other
     * preference rows.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1003:
                // Only -1 (Activity.RESULT_OK) goes on to QuestionActivity. A cancelled
                // verification is still consumed by returning true.
                if (resultCode == -1) {
                    QuestionActivity.launch(this.activity, 1, 0);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View view) {
        // Taps do nothing without a lock password, on top of the disabled look.
        if (WallpaperPrefs.hasLockPassword()) {
            LockVerifyActivity.startWithForgetOption(this.activity, 1003, false);
        }

    }
}
