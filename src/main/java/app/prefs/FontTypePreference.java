/*
 * Binds the default-font row. The subtitle always shows the same sample text, and only its
 * typeface changes to preview the chosen font. A FontChangedEvent reloads the typeface, and a
 * click opens FontTypeDialog.
 */
package app.prefs;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.task.notes.R;

import app.common.FontManager;
import app.common.FontManager2;
import app.dialog.FontTypeDialog;
import app.events.FontChangedEvent;

import net.calrorex.notes.activity.base.BaseActivity;

public class FontTypePreference extends PreferenceItem implements View.OnClickListener {

    private final TextView summary;

    public FontTypePreference(BaseActivity activity, View root) {
        super(activity, root);
        View fontType = root.findViewById(R.id.pref_default_font_type);
        fontType.setOnClickListener(this);
        summary = fontType.findViewById(R.id.subtitle);
        summary.setText("QuickNotes");
        applyFontType();
    }

    private void applyFontType() {
        String rawName = FontManager.getInstance().getFontPath();
        // An empty or null font path falls back to the name "system".
        String safeName = TextUtils.isEmpty(rawName) ? "system" : rawName;

        // Loading is asynchronous, so the subtitle keeps its previous typeface until onLoaded
        // runs.
        FontManager2.getInstance().loadTypefaceAsync(activity, safeName, new FontManager2.FontCallback() {
            @Override
            public void onLoaded(Typeface typeface) {
                summary.setTypeface(typeface);
            }
        });
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof FontChangedEvent) {
            applyFontType();
        }
    }

    @Override
    public void onClick(View v) {
        FontTypeDialog.newInstance().show(activity.getSupportFragmentManager(), null);
    }
}
