/*
 * Fills the about row's subtitle once, at construction, with the version_name string formatted
 * with the installed version name read from the package manager.
 */
package setting;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.task.notes.R;

import app.prefs.PreferenceItem;

import net.calrorex.notes.activity.base.BaseActivity;

/**
 * The about row shows the installed version name as its subtitle; it keeps no state.
 */
public class AboutPreference extends PreferenceItem {

    public AboutPreference(BaseActivity activity, View root) {
        super(activity, root);
        View view = root.findViewById(R.id.pref_about);
        TextView subtitleView = view.findViewById(R.id.subtitle);
        subtitleView.setText(activity.getString(R.string.version_name, getVersionName()));
    }

    private String getVersionName() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find the app's own package, an empty name is used
            // instead of throwing out of the constructor.
            return "";
        }
    }
}
