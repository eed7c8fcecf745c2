/*
 * Binds the clipboard-detection switch: it starts from AppSettings, and each click on the row
 * flips it.
 */
package app.prefs;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.task.notes.R;

import app.prefs.store.AppSettings;

import net.calrorex.notes.activity.base.BaseActivity;

public class ClipboardDetectionPreference extends PreferenceItem implements View.OnClickListener {

    private final SwitchCompat switchView;

    public ClipboardDetectionPreference(BaseActivity activity, View root) {
        super(activity, root);
        View clipboard = root.findViewById(R.id.pref_clipboard_detection);
        clipboard.setOnClickListener(this);
        switchView = clipboard.findViewById(R.id.pref_clipboard_detection_switch);
        switchView.setChecked(AppSettings.getInstance().isClipboardDetectionEnabled());
    }

    @Override
    public void onClick(View v) {
        // The new state is read back from the switch after flipping, so the stored value matches
        // what is shown: an unchecked switch becomes checked and true is saved.
        switchView.setChecked(!switchView.isChecked());
        AppSettings.getInstance().setClipboardDetectionEnabled(switchView.isChecked());
    }
}
