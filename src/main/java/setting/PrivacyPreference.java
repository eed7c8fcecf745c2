/*
 * Registers itself as the click listener of the privacy policy row; each click builds a
 * PolicyConfig with the title, both policy addresses and the current theme's surface, title and
 * toolbar colours and dark flag, then starts PrivacyPolicyActivity with it.
 */
package setting;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.prisario.privacy.PrivacyPolicyActivity;
import com.task.notes.R;

import app.event.Theme;
import app.event.ThemeManager;
import app.prefs.PreferenceItem;

import net.calrorex.notes.activity.base.BaseActivity;

import policy.PolicyConfig;

/**
 * A click opens the privacy policy page in the colours of the current theme.
 */
public class PrivacyPreference extends PreferenceItem implements View.OnClickListener {

    public PrivacyPreference(BaseActivity activity, View root) {
        super(activity, root);
        root.findViewById(R.id.pref_privacy_policy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The theme is read at click time, so a theme change after construction shows on the next
        // click.
        Theme theme = ThemeManager.getInstance().getTheme();
        PolicyConfig config = new PolicyConfig()
                .setTitle(activity.getString(R.string.privacy_policy_title))
                .setUrlCn("https://policy.example/notes/AppPrivacy_cn.html")
                .setUrl("https://policy.example/notes/AppPrivacy.html")
                .setBackground(new ColorDrawable(theme.getSurfaceColor()))
                .setTextColor(theme.getTitleColor())
                .setToolbarColor(theme.getToolbarColor())
                .setDarkMode(theme.isDark());
        PrivacyPolicyActivity.start(activity, config);
    }
}
