/*
 * Wires the rate-us row so that a tap calls AdManager.showUpgradePage with the hosting activity.
 * The row keeps no state and has no event or refresh handling of its own.
 */
package app.prefs;

import android.view.View;

import com.task.notes.R;

import app.prefs.store.AdManager;

import net.calrorex.notes.activity.base.BaseActivity;

public class RateUsPreference extends PreferenceItem implements View.OnClickListener {
    public RateUsPreference(BaseActivity activity, View moreLayoutView) {
        super(activity, moreLayoutView);

        moreLayoutView.findViewById(R.id.pref_rate_us).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        AdManager.showUpgradePage(this.activity);
    }
}
