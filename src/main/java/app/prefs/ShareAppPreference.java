/*
 * Wires the share row so that a tap hands the hosting activity to ActivityUtils.shareApp. No state
 * is kept, and nothing reacts to events or refresh.
 */
package app.prefs;

import android.view.View;

import com.task.notes.R;

import app.util.ActivityUtils;

import net.calrorex.notes.activity.base.BaseActivity;

public class ShareAppPreference extends PreferenceItem implements View.OnClickListener {
    public ShareAppPreference(BaseActivity activity, View moreLayoutView) {
        super(activity, moreLayoutView);

        moreLayoutView.findViewById(R.id.pref_share_app).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        ActivityUtils.shareApp(this.activity);
    }
}
