/*
 * Binds the check-update row. Its dot starts hidden and is shown while the observed update state
 * reports something other than the latest version. A click asks UpdateChecker to check for an
 * update.
 */
package app.prefs;

import android.view.View;

import com.task.notes.R;

import utils.ViewUtils;

import net.calrorex.notes.activity.base.BaseActivity;

import app.update.UpdateChecker;

// 版本更新
public class CheckUpdatePreference extends PreferenceItem implements View.OnClickListener {

    public CheckUpdatePreference(BaseActivity activity, View root) {
        super(activity, root);
        View checkUpdate = root.findViewById(R.id.pref_check_update);
        checkUpdate.setOnClickListener(this);

        View updateDot = checkUpdate.findViewById(R.id.check_update_icon);
        updateDot.setVisibility(View.GONE);
        // The observer is tied to the activity, and each state change sets the dot's visibility to
        // !isLatestVersion.
        UpdateChecker.getInstance().observeUpdateState(activity, it -> ViewUtils.setVisible(updateDot, !it.isLatestVersion()));
    }

    @Override
    public void onClick(View v) {
        UpdateChecker.getInstance().checkForUpdate(activity);
    }
}
