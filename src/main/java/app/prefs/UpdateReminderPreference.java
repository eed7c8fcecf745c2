/*
 * Ties a switch to UpdateChecker's reminder setting. The switch starts from isReminderEnabled(),
 * and each tap on the row computes the flipped value once, shows it and passes the same value to
 * setReminderEnabled.
 */
package app.prefs;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.task.notes.R;

import app.update.UpdateChecker;

import net.calrorex.notes.activity.base.BaseActivity;

public class UpdateReminderPreference extends PreferenceItem implements View.OnClickListener {
    private final SwitchCompat switchView;

    public UpdateReminderPreference(BaseActivity activity, View moreLayoutView) {
        super(activity, moreLayoutView);

        View view = moreLayoutView.findViewById(R.id.pref_update_reminder);
        view.setOnClickListener(this);
        this.switchView = (SwitchCompat) view.findViewById(R.id.pref_update_reminder_switch);
        this.switchView.setChecked(UpdateChecker.getInstance().isReminderEnabled());
    }

    @Override
    public void onClick(View view) {
        // The new value is computed once and used twice, so the switch and the saved setting
        // always get the same boolean: a tap from on gives false in both.
        boolean checked = !this.switchView.isChecked();
        this.switchView.setChecked(checked);
        UpdateChecker.getInstance().setReminderEnabled(checked);
    }
}
