/*
 * Binds the date-format row, whose subtitle shows the current time formatted by
 * AppUtils.formatYearTime. A click opens a single-choice dialog of seven sample dates.
 * DateFormatItemClickListener handles the choice and calls back into refreshSummary, which is why
 * that method is public.
 */
package app.prefs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.task.notes.R;

import app.util.DateFormatter;

import app.popup.DialogBuilder;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.prefs.store.AppSettings;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

public class DateFormatPreference extends PreferenceItem implements View.OnClickListener {

    private final TextView summary;

    public DateFormatPreference(BaseActivity activity, View root) {
        super(activity, root);
        View dateFormat = root.findViewById(R.id.pref_date_format);
        dateFormat.setOnClickListener(this);
        summary = dateFormat.findViewById(R.id.subtitle);
        refreshSummary();
    }

    public void showDateFormatDialog(Activity activity) {
        DialogBuilder.DialogOptions options = DialogHelper.createDefaultDialogBuilder(activity);
        List<String> itemList = new ArrayList<>(7);
        // One timestamp is taken for all rows, so each sample shows the same instant and the rows
        // differ only in their pattern.
        long message = System.currentTimeMillis();
        // Row i uses buildDatePattern(i, "yyyy"), so a list index equals the pattern index that is
        // stored on selection.
        itemList.add(DateFormatter.format(message, AppUtils.buildDatePattern(0, "yyyy")));
        itemList.add(DateFormatter.format(message, AppUtils.buildDatePattern(1, "yyyy")));
        itemList.add(DateFormatter.format(message, AppUtils.buildDatePattern(2, "yyyy")));
        itemList.add(DateFormatter.format(message, AppUtils.buildDatePattern(3, "yyyy")));
        itemList.add(DateFormatter.format(message, AppUtils.buildDatePattern(4, "yyyy")));
        itemList.add(DateFormatter.format(message, AppUtils.buildDatePattern(5, "yyyy")));
        itemList.add(DateFormatter.format(message, AppUtils.buildDatePattern(6, "yyyy")));
        options.items = itemList;
        options.title = activity.getResources().getString(R.string.setting_date_kind);
        options.negativeText = activity.getString(R.string.cancel);
        options.checkIconRes = R.drawable.vector_radio_selector;
        // The stored index is shown as the checked row.
        options.selectedIndex = AppSettings.getInstance().getDateFormatIndex();
        // The listener gets this same options object so that it can dismiss the dialog.
        options.itemClickListener = new DateFormatItemClickListener(this, activity, options);
        DialogBuilder.show(activity, options);
    }

    public void refreshSummary() {
        summary.setText(AppUtils.formatYearTime(System.currentTimeMillis()));
    }

    @Override
    public void onClick(View v) {
        showDateFormatDialog(activity);
    }
}
