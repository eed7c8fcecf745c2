/*
 * Handles a choice in the date-format dialog. It closes the dialog, stores the tapped position as
 * the date format index, updates the preference's summary and notifies listeners. It then
 * refreshes the search and note widgets on the IO executor.
 */
package app.prefs;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import app.common.DialogHelper;
import app.popup.DialogBuilder;

import app.common.EventBus;
import app.executor.ThreadPools;
import app.prefs.store.AppSettings;
import app.prefs.store.NoteWidgetIntents;
import app.prefs.store.WidgetUtils;

class DateFormatItemClickListener implements AdapterView.OnItemClickListener {
    final DateFormatPreference preference;
    final Activity activity;
    final DialogBuilder.DialogOptions options;

    DateFormatItemClickListener(DateFormatPreference preference, Activity activity, DialogBuilder.DialogOptions options) {
        this.preference = preference;
        this.activity = activity;
        this.options = options;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DialogHelper.dismiss(activity, options);
        // Positions 0 to 6 match the pattern indices used to build the dialog's rows, so tapping
        // the third row stores 2.
        AppSettings.getInstance().setDateFormatIndex(position);
        preference.refreshSummary();
        EventBus.getInstance().notifyStart();
        final DateFormatItemClickListener listener = this;
        // Widget refreshes run off the UI thread, after the summary update and the notification on
        // this thread.
        ThreadPools.getIoExecutor().execute(() -> {
            WidgetUtils.refreshSearchWidgets(listener.preference.activity);
            NoteWidgetIntents.sendWidgetUpdate(listener.preference.activity);
        });
    }
}
