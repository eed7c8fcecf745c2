/*
 * Extends the text-style bar with a font color button that opens and closes a text color panel
 * through the NoteEditActivity host. The base constructor registers this object as the listener,
 * so every button click reaches the overriding onClick. That method handles the font button itself
 * and hands every other click to the base.
 */
package net.calrorex.notes.view.inputstyle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.ImageViewCompat;

import com.prisario.richeditorlibrary.editor.EditorAction;
import com.task.notes.R;

import app.common.ColorUtils;
import app.event.Theme;

import utils.DensityUtils;
import util.DrawableUtils;

import net.calrorex.notes.activity.NoteEditActivity;

public class TextStyleOutSideLayout extends TextStyleLayout implements View.OnClickListener {
    private int fontColor;

    public TextStyleOutSideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextStyleOutSideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the font button, which the base leaves without a listener.
        fontColorButton.setOnClickListener(this);
        fontColorButton.setImageResource(R.drawable.vector_font_color);
        // Shown until applyTheme runs; the applyThemeColors override then replaces it with a
        // rounded background.
        fontSizeLayout.setBackgroundResource(R.drawable.shape_font_size_bg_gray);
        // The divider is hidden, so the override below does not recolor it.
        styleDivider.setVisibility(GONE);
    }

    @Override
    public void updateFromEditor(EditorAction action) {
        super.updateFromEditor(action);
        setFontColor(action.fontColor);
    }

    @Override
    public void applyThemeColors(Theme theme) {
        fontSizeLayout.setBackground(DrawableUtils.createRoundRect(
                DensityUtils.dp2px(getContext(), 18.0F),
                theme.isLightMode() ? 0x00000000 + 0x0D000000 : 0x00FFFFFF + 0x10000000));
        fontSizeText.setTextColor(theme.isLightMode() ? 0xFF000000 : 0x00FFFFFF + 0xFF000000);
    }

    /**
     * White clears the tint, black is drawn with iconColor so it stays visible on the theme, and
     * other colors tint the icon directly. The raw color is kept and passed on when the panel is
     * toggled.
     */
    public void setFontColor(int color) {
        this.fontColor = color;
        if (ColorUtils.isWhite(color)) {
            ImageViewCompat.setImageTintList(fontColorButton, null);
        } else {
            if (ColorUtils.isBlack(color)) {
                color = iconColor;
            }
            ImageViewCompat.setImageTintList(fontColorButton, ColorStateList.valueOf(color));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.font) {
            if (activity instanceof NoteEditActivity) {
                ((NoteEditActivity) activity).onTextColorPanelToggle(this, fontColor);
            }
        } else {
            super.onClick(v);
            // After the background color click is handled by the base, the host is also told to
            // close the text color panel.
            if (v.getId() == R.id.font_bg_color && activity instanceof NoteEditActivity) {
                ((NoteEditActivity) activity).onCloseTextColorPanel(this);
            }
        }
    }
}
