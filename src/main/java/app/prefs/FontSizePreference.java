/*
 * Binds the default-font-size row. Its subtitle shows FontManager's text size, a click opens
 * DefaultFontSizeDialog, and each FontSizeChangedEvent redraws the subtitle.
 */
package app.prefs;

import android.view.View;
import android.widget.TextView;

import com.task.notes.R;

import app.common.FontManager;
import app.dialog.DefaultFontSizeDialog;
import app.events.FontSizeChangedEvent;

import net.calrorex.notes.activity.base.BaseActivity;

public class FontSizePreference extends PreferenceItem implements View.OnClickListener {

    private final TextView summary;

    public FontSizePreference(BaseActivity activity, View root) {
        super(activity, root);
        View fontSize = root.findViewById(R.id.pref_default_font_size);
        fontSize.setOnClickListener(this);
        summary = fontSize.findViewById(R.id.subtitle);
        refreshSummary();
    }

    private void refreshSummary() {
        summary.setText(String.valueOf(FontManager.getInstance().getTextSize()));
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof FontSizeChangedEvent) {
            refreshSummary();
        }
    }

    @Override
    public void onClick(View v) {
        DefaultFontSizeDialog.newInstance().show(activity.getSupportFragmentManager(), null);
    }
}
