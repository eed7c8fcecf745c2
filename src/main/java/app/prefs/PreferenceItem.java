/*
 * Base for settings rows. Each row keeps the hosting activity, and subclasses override onEvent and
 * refresh, which do nothing here.
 */
package app.prefs;

import android.view.View;

import net.calrorex.notes.activity.base.BaseActivity;

public abstract class PreferenceItem {
    protected BaseActivity activity;

    public PreferenceItem(BaseActivity activity, View root) {
        this.activity = activity;
    }

    public static void setEnabledState(View view, boolean enabled) {
        if (view != null) {
            // Disabled rows are dimmed to 30% opacity as well as disabled, and a null view is
            // ignored.
            view.setAlpha(enabled ? 1f : 0.3f);
            view.setEnabled(enabled);
        }
    }

    public void onEvent(Object o) {
    }

    public void refresh() {
    }
}
