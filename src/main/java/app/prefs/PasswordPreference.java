/*
 * Offers setting or resetting the lock password from one row whose title follows
 * WallpaperPrefs.hasLockPassword(). onClick starts LockVerifyActivity with request code 1001 when
 * no password exists and 1002 when one does. handleActivityResult acts on the results it is given
 * for those codes. A successful 1001 posts PreferencesChangedEvent, which refreshes this title
 * and, in SecurityQuestionPreference, the enabled state of the question row.
 */
package app.prefs;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.task.notes.R;

import app.common.EventBus;
import app.events.PreferencesChangedEvent;
import app.prefs.store.WallpaperPrefs;

import net.calrorex.notes.activity.LockSettingActivity;
import net.calrorex.notes.activity.LockVerifyActivity;
import net.calrorex.notes.activity.base.BaseActivity;

// 设置密码
public class PasswordPreference extends PreferenceItem implements View.OnClickListener {
    private final TextView titleView;

    public PasswordPreference(BaseActivity activity, View moreLayoutView) {
        super(activity, moreLayoutView);

        View view = moreLayoutView.findViewById(R.id.pref_set_password);
        view.setOnClickListener(this);
        this.titleView = (TextView) view.findViewById(R.id.title);
        this.updateTitle();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof PreferencesChangedEvent) {
            this.updateTitle();
        }

    }

    public void updateTitle() {
        // hasLockPassword() picks this title and also the request code used in onClick.
        this.titleView.setText(WallpaperPrefs.hasLockPassword() ? R.string.reset_password : R.string.settings_set_psw);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                // -1 is Activity.RESULT_OK. Any other result is still consumed by returning true
                // but changes nothing.
                if (resultCode == -1) {
                    EventBus.getInstance().post(new PreferencesChangedEvent());
                }
                return true;
            case 1002:
                // A missing Intent counts as no reset, so an OK result without data still opens
                // LockSettingActivity. Only a true "reset" extra skips it.
                if (resultCode == -1 && (data == null || !data.getBooleanExtra("reset", false))) {
                    LockSettingActivity.launch(this.activity, true, 0);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View view) {
        if (!WallpaperPrefs.hasLockPassword()) {

            LockVerifyActivity.start(this.activity, 1001);
        } else {
            LockVerifyActivity.start(this.activity, 1002);
        }

    }
}
