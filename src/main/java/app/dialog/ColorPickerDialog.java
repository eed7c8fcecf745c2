/*
 * Shows a color picker in a themed dialog, seeded with the color passed to the constructor and set
 * to dark mode when the current theme is not light. Each color change is forwarded to the
 * ColorCallback, and the callback is also told when the dialog is dismissed. Both calls are
 * skipped when the callback is null.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prisario.richeditorlibrary.view.colorpicker.ColorPickerView;
import com.task.notes.R;

import app.common.ColorUtils;
import utils.ViewUtils;

import listener.ColorChangeListener;

import ui.dialog.ThemedDialog;

import net.calrorex.notes.activity.base.BaseActivity;

import app.event.Theme;
import app.event.ThemeManager;

public class ColorPickerDialog extends ThemedDialog implements ColorChangeListener {
    private int color, height;
    private ColorCallback callback;
    private ColorPickerView colorPicker;

    public ColorPickerDialog(BaseActivity activity, int color, int height, ColorCallback callback) {
        super(activity);
        this.color = color;
        this.height = height;
        this.callback = callback;
    }

    @NonNull
    @Override
    public View createContentView(LayoutInflater layoutInflater, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_font_custom_color, null, false);
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        colorPicker = view.findViewById(R.id.color_picker);
        colorPicker.setOnColorChangeListener(this);
        colorPicker.setColor(color);
        // Dark mode follows the theme at creation time only; nothing here updates the picker if
        // the theme changes later.
        colorPicker.setDarkMode(!ThemeManager.getInstance().getTheme().isLightTheme());
        return view;
    }

    /**
     * Both ARGB values share the same partial alpha. The dark one colors the title and close icon
     * on light themes, and the light one does so on dark themes.
     */
    private static final int DARK_TITLE_COLOR = 0x8A000000;
    private static final int LIGHT_TITLE_COLOR = 0x8AFFFFFF;

    @Override
    public boolean applyTo(Theme theme, Object tag, View view) {
        // Views are matched by tag. Returning true for a recognised tag stops the superclass from
        // styling that view, even when the view is not of the expected type.
        if ("Title".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightTheme() ? DARK_TITLE_COLOR : LIGHT_TITLE_COLOR);
            }
            return true;
        } else if ("Close".equals(tag)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.isLightTheme() ? DARK_TITLE_COLOR : LIGHT_TITLE_COLOR);
                ViewUtils.setBackground(view, ColorUtils.createSelector(0, theme.getTitleColor()));
            }
            return true;
        }
        return super.applyTo(theme, tag, view);
    }

    @Override
    public void onColorChanged(int color, boolean fromUser) {
        // fromUser is ignored, so programmatic changes and user changes reach the callback alike.
        if (callback != null) {
            callback.onColorSelected(color);

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismiss();
        }
    }

    @Override
    protected int getHeight(Configuration configuration) {
        // A positive height from the constructor wins. For example, 0 falls back to the superclass
        // height for the current configuration.
        return height > 0 ? height : super.getHeight(configuration);
    }

    public interface ColorCallback {
        void onColorSelected(int color);

        void onDismiss();
    }
}
