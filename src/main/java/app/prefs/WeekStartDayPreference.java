/*
 * Lets the user pick the first day of the week from a three-entry radio list and shows the choice
 * as the row subtitle. The dialog position is saved directly through AppSettings.setWeekStartDay,
 * so the list order defines the stored values: 0 Sunday, 1 Monday, 2 Saturday. After a pick, the
 * code dismisses the dialog, saves the value and sets the label from that same position.
 */
package app.prefs;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.task.notes.R;

import app.common.DialogHelper;
import app.popup.DialogBuilder;
import dialog.DialogUtils;
import app.prefs.store.AppSettings;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

public class WeekStartDayPreference extends PreferenceItem implements View.OnClickListener {
    private final TextView subtitleView;

    public WeekStartDayPreference(BaseActivity activity, View moreLayoutView) {
        super(activity, moreLayoutView);

        View view = moreLayoutView.findViewById(R.id.pref_week_start_day);
        view.setOnClickListener(this);
        this.subtitleView = (TextView) view.findViewById(R.id.subtitle);
        this.updateWeekStartLabel(AppSettings.getInstance().getWeekStartDay());
    }

    private void showWeekStartDialog(Activity activity) {
        DialogBuilder.DialogOptions options = DialogHelper.createDefaultDialogBuilder(activity);
        // Saturday sits at index 2, after Monday, so a stored value of 2 means Saturday rather
        // than the next weekday.
        List<String> list = new ArrayList<>(3);
        list.add(activity.getString(R.string.sunday));
        list.add(activity.getString(R.string.monday));
        list.add(activity.getString(R.string.saturday));
        options.items = list;
        options.title = activity.getResources().getString(R.string.calendar_start_week);
        options.negativeText = activity.getString(R.string.cancel);
        options.checkIconRes = R.drawable.vector_radio_selector;
        // The saved day preselects its row, so 0 marks Sunday.
        options.selectedIndex = AppSettings.getInstance().getWeekStartDay();
        options.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismiss(activity, options);
                AppSettings.getInstance().setWeekStartDay(position);
                // The label is set from the click position rather than re-read from AppSettings,
                // which matches the value just saved.
                WeekStartDayPreference.this.updateWeekStartLabel(position);
            }
        };
        DialogBuilder.show(activity, options);
    }

    private void updateWeekStartLabel(int which) {
        // Any value outside 0 to 2 leaves the subtitle unchanged.
        switch (which) {
            case 0:
                this.subtitleView.setText(R.string.sunday);
                return;
            case 1:
                this.subtitleView.setText(R.string.monday);
                return;
            case 2:
                this.subtitleView.setText(R.string.saturday);
            default:
        }
    }

    @Override
    public void onClick(View view) {
        this.showWeekStartDialog(this.activity);
    }
}
