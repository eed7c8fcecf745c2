/*
 * Shows the default note background as a thumbnail in the settings row and opens NoteBgDialog on
 * click. The preview is redrawn on each BackgroundChangedEvent.
 */
package app.prefs;

import android.view.View;
import android.widget.ImageView;

import com.task.notes.R;

import util.FileUtils;

import image.ImageLoader;

import app.theme2.MaterialCatalog;

import app.background.NoteBgDialog;
import app.common.FontManager;
import app.common.NoteBackground;
import app.events.BackgroundChangedEvent;

import net.calrorex.notes.activity.base.BaseActivity;

public class BackgroundPreference extends PreferenceItem implements View.OnClickListener {

    private final ImageView preview;

    public BackgroundPreference(BaseActivity activity, View root) {
        super(activity, root);
        View bgItem = root.findViewById(R.id.pref_default_note_background);
        bgItem.setOnClickListener(this);
        preview = bgItem.findViewById(R.id.note_bg);
        refreshBackground();
    }

    private void applyBackground(NoteBackground option) {
        // A thumbnail resource of 0 means none, so the default material's thumbnail is used
        // instead.
        if (option.getThumbRes() != 0) {
            preview.setImageResource(option.getThumbRes());
        } else {
            preview.setImageResource(MaterialCatalog.defaultMaterial.getThumbRes());
        }
    }

    /**
     * Resolution order: a NoteBackground found by the id from settings.getTextSize() shows its
     * thumbnail. Otherwise an existing file at settings.getFontPath() is loaded as an image, and
     * if neither applies the default material's thumbnail is shown.
     */
    private void refreshBackground() {
        FontManager.Settings settings = FontManager.getInstance().getSettings();
        NoteBackground found = NoteBackground.findById(settings.getTextSize());
        if (found != null) {
            applyBackground(found);
            return;
        }
        String path = settings.getFontPath();
        if (FileUtils.exists(path)) {
            ImageLoader.load(preview, path);
        } else {
            applyBackground(MaterialCatalog.defaultMaterial);
        }
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof BackgroundChangedEvent) {
            refreshBackground();
        }
    }

    @Override
    public void onClick(View v) {
        // setPendingTab is called before newInstance, so the value is already in place when the
        // dialog is built.
        NoteBgDialog.setPendingTab(0);
        NoteBgDialog.newInstance().show(activity.getSupportFragmentManager(), null);
    }
}
