/*
 * Draws the text-style bar and reports each change to a NoteEditActivity host. The bar has bold,
 * italic, underline and strikethrough toggles, a text background color button and a font size
 * stepper. The style toggles use codes 0 to 3 in that order, and toggleStyle, setStyleSelected and
 * updateFromEditor all share them. Font size is held as fontSizeIndex into ThemeConfig.fontSizes:
 * the stepper moves it, and setFontSize maps an editor size back to an index. updateFromEditor
 * only refreshes the buttons and never calls the host, so editor state can be mirrored without
 * feedback; applyTheme tints the icons and then calls the overridable applyThemeColors for the
 * remaining surfaces.
 */
package net.calrorex.notes.view.inputstyle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.richeditorlibrary.editor.EditorAction;
import com.task.notes.R;

import app.common.ColorUtils;
import app.common.FontManager;
import app.dialog.FontBgColorDialog;
import app.event.Theme;
import app.theme2.ThemeConfig;

import util.ArrayUtils;
import utils.ColorUtils2;
import utils.DensityUtils;
import util.DrawableUtils;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.base.BaseActivity;

public class TextStyleLayout extends LinearLayout implements View.OnClickListener {
    private static final int[] fontSizes = ThemeConfig.fontSizes;
    protected View fontSizeLayout;
    protected TextView fontSizeText;
    protected View styleDivider;
    protected BaseActivity activity;
    protected ImageView fontColorButton;
    private ImageView boldButton;
    private ImageView italicsButton;
    private ImageView underlineButton;
    private ImageView deleteLineButton;
    private ImageView fontLowButton;
    private ImageView fontHighButton;
    private ImageView bgColorButton;
    /**
     * Starting index into fontSizes; it is also the fallback when a size cannot be found or the
     * index is out of range.
     */
    private int fontSizeIndex = 4;
    /**
     * Current text background color, kept so the background dialog opens on it.
     */
    private int backgroundColor;
    /**
     * Tint for unselected icons; applyTheme replaces it, and the subclass reads it to recolor
     * black icons.
     */
    protected int iconColor = 0x8A000000;
    protected int accentColor = 0x40000000;

    public TextStyleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextStyleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.layout_input_style_text_style, this);
        boldButton = findViewById(R.id.bold);
        italicsButton = findViewById(R.id.italics);
        underlineButton = findViewById(R.id.underline);
        deleteLineButton = findViewById(R.id.delete_line);
        bgColorButton = findViewById(R.id.font_bg_color);
        this.boldButton.setOnClickListener(this);
        this.italicsButton.setOnClickListener(this);
        this.underlineButton.setOnClickListener(this);
        this.deleteLineButton.setOnClickListener(this);
        this.bgColorButton.setOnClickListener(this);
        // The font color button gets no listener here; only the subclass attaches one.
        fontColorButton = findViewById(R.id.font);
        styleDivider = findViewById(R.id.style_divider);
        fontSizeLayout = findViewById(R.id.font_size_layout);
        fontLowButton = fontSizeLayout.findViewById(R.id.font_low);
        fontHighButton = fontSizeLayout.findViewById(R.id.font_high);
        fontSizeText = fontSizeLayout.findViewById(R.id.font_size);
        fontLowButton.setOnClickListener(this);
        fontHighButton.setOnClickListener(this);
        // Shows the default size before any editor state arrives.
        updateFontSizeText();
    }

    /**
     * Steps one size up or down, clamped to the ends of fontSizes. The host hears only about real
     * changes: at the last index another increase leaves the index where it was, so neither the
     * label nor the callback is touched.
     */
    private void changeFontSize(boolean increase) {
        int tempIndex = fontSizeIndex;
        if (increase) {
            this.fontSizeIndex++;
            if (this.fontSizeIndex >= fontSizes.length - 1) {
                this.fontSizeIndex = fontSizes.length - 1;
            }
        } else {
            this.fontSizeIndex--;
            if (this.fontSizeIndex < 0) {
                this.fontSizeIndex = 0;
            }
        }
        if (tempIndex != fontSizeIndex) {
            updateFontSizeText();
            if (activity instanceof NoteEditActivity) {
                ((NoteEditActivity) activity).onFontSizeSelected(this, fontSizes[fontSizeIndex]);
            }
        }
    }

    /**
     * Flips the tapped button's selected state first and then sends that new state, so the host
     * receives the value the button now shows.
     */
    private void toggleStyle(int style, View view) {
        view.setSelected(!view.isSelected());
        if (activity instanceof NoteEditActivity) {
            ((NoteEditActivity) activity).onStyleToggled(this, style, view.isSelected());
        }
    }

    private void updateFontSizeText() {
        int index = this.fontSizeIndex;
        // Guards the label against an index outside the array by showing the size at index 4
        // instead.
        if (index < 0 || index >= fontSizes.length) {
            index = 4;
        }
        fontSizeText.setText(String.valueOf(fontSizes[index]));
    }

    public void updateFromEditor(EditorAction action) {
        setStyleSelected(0, action.bold);
        setStyleSelected(1, action.italic);
        setStyleSelected(2, action.underline);
        setStyleSelected(3, action.strikethrough);
        updateBgColorIcon(action.fontBgColor);
        setFontSize(action.fontSize);
    }

    /**
     * White clears the tint so the icon's own colors show, 0 falls back to iconColor, and any
     * other color tints the icon with itself.
     */
    public void updateBgColorIcon(int color) {
        this.backgroundColor = color;
        if (ColorUtils.isWhite(color)) {
            ImageViewCompat.setImageTintList(bgColorButton, null);
        } else {
            if (color == 0) {
                color = iconColor;
            }
            ImageViewCompat.setImageTintList(bgColorButton, ColorStateList.valueOf(color));
        }
    }

    public void setFontSize(int fontSize) {
        // 0 means the default text size
        if (fontSize == 0) {
            fontSize = FontManager.getInstance().getTextSize();
        }
        // A size missing from fontSizes falls back to index 4 instead of keeping the previous
        // index.
        int index = ArrayUtils.indexOf(fontSizes, fontSize);
        fontSizeIndex = index == -1 ? 4 : index;
        updateFontSizeText();
    }

    /**
     * Sets a toggle's state without notifying the host; codes outside 0 to 3 are ignored.
     */
    public void setStyleSelected(int index, boolean selected) {
        if (index == 0) {
            boldButton.setSelected(selected);
        } else if (index == 1) {
            italicsButton.setSelected(selected);
        } else if (index == 2) {
            underlineButton.setSelected(selected);
        } else if (index == 3) {
            deleteLineButton.setSelected(selected);
        }
    }

    /**
     * Light themes use a translucent black icon color and other themes an opaque light grey. The
     * background and font color icons are reset to plain iconColor, which drops any tint from a
     * chosen color until updateBgColorIcon or a subclass setter runs again.
     */
    public void applyTheme(Theme theme) {
        this.iconColor = theme.isLightMode() ? 0x8A000000 : 0xFFD2D2D3;
        this.accentColor = theme.isShadowEnabled() ? 0x40000000 : 0x40FFFFFF;
        int accentTextColor = theme.getLinkColor();
        // Each toggle gets a color state list built from iconColor and the theme's link color.
        ImageViewCompat.setImageTintList(boldButton, ColorUtils2.createColorStateList(iconColor, accentTextColor));
        ImageViewCompat.setImageTintList(italicsButton, ColorUtils2.createColorStateList(iconColor, accentTextColor));
        ImageViewCompat.setImageTintList(underlineButton, ColorUtils2.createColorStateList(iconColor, accentTextColor));
        ImageViewCompat.setImageTintList(deleteLineButton, ColorUtils2.createColorStateList(iconColor, accentTextColor));
        ImageViewCompat.setImageTintList(bgColorButton, ColorStateList.valueOf(iconColor));
        ImageViewCompat.setImageTintList(fontColorButton, ColorStateList.valueOf(iconColor));
        applyThemeColors(theme);
    }

    protected void applyThemeColors(Theme theme) {
        // The sums give 0x1A000000 in light mode and 0x1AFFFFFF otherwise, that is, black or white
        // at the same low alpha.
        styleDivider.setBackgroundColor(theme.isLightMode() ? 0x00000000 + 0x1A000000 : 0x00FFFFFF + 0x1A000000);
        fontSizeLayout.setBackground(DrawableUtils.createRoundRect(
                DensityUtils.dp2px(getContext(), 18.0F),
                theme.isLightMode() ? 0xFFFFFFFF : 0x00FFFFFF + 0x10000000));
        // 0x00FFFFFF + 0xFF000000 is 0xFFFFFFFF, opaque white, for dark themes.
        fontSizeText.setTextColor(theme.isLightMode() ? 0xFF000000 : 0x00FFFFFF + 0xFF000000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bold:
                toggleStyle(0, v);
                break;
            case R.id.italics:
                toggleStyle(1, v);
                break;
            case R.id.underline:
                toggleStyle(2, v);
                break;
            case R.id.delete_line:
                toggleStyle(3, v);
                break;
            case R.id.font_bg_color:
                Context context = getContext();
                BaseActivity baseActivity = this.activity;
                // Prefers the view's context over the stored activity when the context is a
                // BaseActivity; with neither, the tap does nothing.
                if (context instanceof BaseActivity) {
                    baseActivity = (BaseActivity) context;
                }
                if (baseActivity != null) {
                    new FontBgColorDialog(baseActivity, backgroundColor,
                            new FontBgColorDialog.OnColorPickedListener() {
                                @Override
                                public void onColorPicked(int color) {
                                    // Goes through setTextBackgroundColor so that both the icon
                                    // and the host are updated.
                                    backgroundColor = color;
                                    setTextBackgroundColor(backgroundColor);
                                }
                            }).show();
                }
                break;
            case R.id.font_low:
                changeFontSize(false);
                break;
            case R.id.font_high:
                changeFontSize(true);
                break;
        }
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Unlike updateBgColorIcon on its own, this also reports the color to the host.
     */
    public void setTextBackgroundColor(int color) {
        updateBgColorIcon(color);
        if (activity instanceof NoteEditActivity) {
            ((NoteEditActivity) activity).onBackgroundColorSelected(this, color);
        }
    }
}
