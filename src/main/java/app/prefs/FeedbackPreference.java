/*
 * Binds the feedback row so that a click opens ActivityFeedback from the hosting activity, and it
 * reacts to no events.
 */
package app.prefs;

import android.view.View;

import com.prisario.music.activity.ActivityFeedback;
import com.task.notes.R;

import net.calrorex.notes.activity.base.BaseActivity;

public class FeedbackPreference extends PreferenceItem implements View.OnClickListener {
    public FeedbackPreference(BaseActivity activity, View root) {
        super(activity, root);
        root.findViewById(R.id.pref_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActivityFeedback.start(activity);
    }
}
