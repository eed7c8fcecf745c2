/*
 * Mirrors the stored sort-checked-items flag in a switch. The switch is read from AppSettings when
 * the row is built, and each tap on the row flips it and writes the new checked state straight
 * back, so the two stay equal.
 */
package app.prefs;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.task.notes.R;

import app.prefs.store.AppSettings;

import net.calrorex.notes.activity.base.BaseActivity;

public class SortCheckedItemPreference extends PreferenceItem implements View.OnClickListener {
    private final SwitchCompat switchView;

    public SortCheckedItemPreference(BaseActivity activity, View moreLayoutView) {
        super(activity, moreLayoutView);

        View view = moreLayoutView.findViewById(R.id.pref_sort_checked_item);
        view.setOnClickListener(this);
        this.switchView = (SwitchCompat) view.findViewById(R.id.pref_sort_checked_item_switch);
        this.switchView.setChecked(AppSettings.getInstance().isSortCheckedItems());
    }

    @Override
    public void onClick(View view) {
        this.switchView.setChecked(!this.switchView.isChecked());
        // The saved value is read back from the switch after the flip, so a tap from off saves
        // true.
        AppSettings.getInstance().setSortCheckedItems(this.switchView.isChecked());
    }
}
