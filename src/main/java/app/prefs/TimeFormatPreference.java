/*
 * Lets the user choose between two time formats in a radio-style list dialog and shows the choice
 * as the row subtitle. The dialog position is saved as the AppSettings time format, so index 0 is
 * the 12-hour entry and 1 is the default one. After a pick, the code dismisses the dialog, saves
 * the value, re-reads the label from AppSettings and calls EventBus.notifyStart, in that order.
 */
package app.prefs;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.task.notes.R;

import app.common.EventBus;
import app.common.DialogHelper;
import app.popup.DialogBuilder;
import dialog.DialogUtils;
import app.prefs.store.AppSettings;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

public class TimeFormatPreference extends PreferenceItem implements View.OnClickListener {
    private final TextView subtitleView;

    public TimeFormatPreference(BaseActivity activity, View moreLayoutView) {
        super(activity, moreLayoutView);

        View view = moreLayoutView.findViewById(R.id.pref_time_format);
        view.setOnClickListener(this);
        this.subtitleView = (TextView) view.findViewById(R.id.subtitle);
        this.updateTimeFormatLabel();
    }

    private void showTimeFormatDialog(Activity activity) {
        DialogBuilder.DialogOptions options = DialogHelper.createDefaultDialogBuilder(activity);
        List<String> list = new ArrayList<>(2);
        list.add(activity.getString(R.string.setting_time_kind_12));
        list.add(activity.getString(R.string.setting_time_kind_default));
        options.items = list;
        options.title = activity.getResources().getString(R.string.setting_time_kind);
        options.negativeText = activity.getString(R.string.cancel);
        options.checkIconRes = R.drawable.vector_radio_selector;
        // The saved format preselects its row, so 1 marks the default entry.
        options.selectedIndex = AppSettings.getInstance().getTimeFormat();
        options.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismiss(activity, options);
                // The save must come before the label update, because updateTimeFormatLabel reads
                // the value back from AppSettings rather than taking the position.
                AppSettings.getInstance().setTimeFormat(position);
                TimeFormatPreference.this.updateTimeFormatLabel();
                EventBus.getInstance().notifyStart();
            }
        };
        DialogBuilder.show(activity, options);
    }

    private void updateTimeFormatLabel() {
        int which = AppSettings.getInstance().getTimeFormat();
        // Values other than 0 and 1 leave the subtitle unchanged, keeping its layout text or the
        // previous label.
        switch (which) {
            case 0:
                this.subtitleView.setText(R.string.setting_time_kind_12);
                return;
            case 1:
                this.subtitleView.setText(R.string.setting_time_kind_default);
            default:
        }
    }

    @Override
    public void onClick(View view) {
        this.showTimeFormatDialog(this.activity);
    }
}
