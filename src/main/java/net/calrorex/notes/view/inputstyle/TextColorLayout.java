/*
 * Shows a row of text-color swatches plus a custom-color button, and turns a tap into a font color
 * for the note editor. The preset swatches map to indices in ThemeConfig.paletteColors, and the
 * custom button opens a ColorPickerDialog. Either path ends in applyTextColor, which retints the
 * linked TextStyleOutSideLayout and reports the color to a NoteEditActivity host. updateFromEditor
 * and updateSelectedColor work the other way: they mark the button that matches the editor's
 * current color without sending anything back. setActivity and setTextStyleOutSideLayout must be
 * called for picks to reach anywhere; until then only the selection state changes.
 */
package net.calrorex.notes.view.inputstyle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.richeditorlibrary.editor.EditorAction;
import com.task.notes.R;

import app.common.ColorUtils;
import app.dialog.ColorPickerDialog;
import app.theme2.ThemeConfig;

import util.ArrayUtils;
import utils.ColorUtils2;
import utils.DensityUtils;

import androidx.appcompat.content.res.AppCompatResources;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.base.BaseActivity;

public class TextColorLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Colors of the sweep gradient drawn on the custom button; the first and last entries are
     * equal, so the gradient closes without a seam.
     */
    public static final int[] presetColors = new int[]{-324369, -76262, -14090732, -16319503, -10972674, -257560, -324369};
    private BaseActivity activity;
    /**
     * Shared palette: swatches 1 to 6 are tinted from entries 0 to 5, and a tap on swatch n picks
     * entry n-1.
     */
    private final int[] colorPalette = ThemeConfig.paletteColors;
    private TextStyleOutSideLayout textStyleOutSideLayout;
    private AppCompatImageView color1View;
    private AppCompatImageView color2View;
    private AppCompatImageView color3View;
    private AppCompatImageView color4View;
    private AppCompatImageView color5View;
    private AppCompatImageView color6View;
    private AppCompatImageView color7View;
    private ImageView customColorView;
    /**
     * Last color picked or reported by the editor; it seeds the custom picker dialog and is
     * matched to a button again when that dialog closes.
     */
    private int textColor;

    public TextColorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextColorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.layout_input_style_text_color, this);
        color1View = findViewById(R.id.color_1);
        color1View.setOnClickListener(this);
        color2View = findViewById(R.id.color_2);
        color2View.setOnClickListener(this);
        color3View = findViewById(R.id.color_3);
        color3View.setOnClickListener(this);
        color4View = findViewById(R.id.color_4);
        color4View.setOnClickListener(this);
        color5View = findViewById(R.id.color_5);
        color5View.setOnClickListener(this);
        color6View = findViewById(R.id.color_6);
        color6View.setOnClickListener(this);
        color7View = findViewById(R.id.color_7);
        color7View.setOnClickListener(this);
        customColorView = findViewById(R.id.color_custom);
        customColorView.setOnClickListener(this);
        this.color1View.setColorFilter(colorPalette[0]);
        this.color2View.setColorFilter(colorPalette[1]);
        this.color3View.setColorFilter(colorPalette[2]);
        this.color4View.setColorFilter(colorPalette[3]);
        this.color5View.setColorFilter(colorPalette[4]);
        this.color6View.setColorFilter(colorPalette[5]);
        // The seventh swatch shows a fixed drawable instead of a tint, and updateSelectedColor
        // maps white to it.
        this.color7View.setImageResource(R.drawable.font_color_selector_white);
        GradientDrawable shaderDrawable = new GradientDrawable();
        shaderDrawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
        shaderDrawable.setShape(GradientDrawable.OVAL);
        shaderDrawable.setColors(presetColors);
        final Drawable[] drawables = new Drawable[2];
        drawables[0] = shaderDrawable;
        drawables[1] = AppCompatResources.getDrawable(context, R.drawable.font_color_select_custom);
        // The custom button pairs the plain gradient with a layer of the gradient under the
        // custom-color icon; both are passed to ColorUtils2.createSelector and its result is
        // shown.
        LayerDrawable custom = new LayerDrawable(drawables);
        Drawable pressDrawable = ColorUtils2.createSelector(shaderDrawable, custom, null);
        this.customColorView.setImageDrawable(pressDrawable);
    }

    /**
     * Sends a chosen color to both receivers; each one is skipped while unset, so a pick made
     * before setup fails nowhere.
     */
    private void applyTextColor(int color) {
        if (textStyleOutSideLayout != null) {
            textStyleOutSideLayout.setFontColor(color);
        }
        if (activity instanceof NoteEditActivity) {
            ((NoteEditActivity) activity).onFontColorSelected(this, color);
        }
    }

    /**
     * Every button is set on each call, so exactly one ends up selected, or none for an index
     * outside 0 to 7.
     */
    private void setSelectedColor(int selectedIndex) {
        color1View.setSelected(selectedIndex == 0);
        color2View.setSelected(selectedIndex == 1);
        color3View.setSelected(selectedIndex == 2);
        color4View.setSelected(selectedIndex == 3);
        color5View.setSelected(selectedIndex == 4);
        color6View.setSelected(selectedIndex == 5);
        color7View.setSelected(selectedIndex == 6);
        customColorView.setSelected(selectedIndex == 7);
    }

    public void updateFromEditor(EditorAction action) {
        updateSelectedColor(action.fontColor);
    }

    /**
     * An index past the end of the palette is ignored, so that tap changes neither the selection
     * nor the color.
     */
    private void setTextColorIndex(int index) {
        if (index >= 0 && index < colorPalette.length) {
            textColor = colorPalette[index];
            setSelectedColor(index);
            applyTextColor(textColor);
        }
    }

    /**
     * Only stores the color and moves the selection; it never calls applyTextColor, so syncing
     * from the editor does not echo a change back to it.
     */
    public void updateSelectedColor(int currentColor) {
        textColor = currentColor;
        int index = ArrayUtils.indexOf(colorPalette, currentColor);
        // White and black take precedence over a palette match: white always selects the seventh
        // swatch and black the first. Example: a color found at palette index 3 that is neither
        // white nor black selects swatch 4, while a color not found gives -1 and then the custom
        // button, index 7.
        if (ColorUtils.isWhite(currentColor)) {
            index = 6;
        } else if (ColorUtils.isBlack(currentColor)) {
            index = 0;
        }
        // a color outside the palette selects the custom color button
        if (index == -1) {
            index = 7;
        }
        setSelectedColor(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_1:
                setTextColorIndex(0);
                break;
            case R.id.color_2:
                setTextColorIndex(1);
                break;
            case R.id.color_3:
                setTextColorIndex(2);
                break;
            case R.id.color_4:
                setTextColorIndex(3);
                break;
            case R.id.color_5:
                setTextColorIndex(4);
                break;
            case R.id.color_6:
                setTextColorIndex(5);
                break;
            case R.id.color_7:
                setTextColorIndex(6);
                break;
            case R.id.color_custom:
                Context context = getContext();
                // The view's own context wins when it is a BaseActivity, and the stored activity
                // is only the fallback; with neither, no dialog opens.
                BaseActivity baseActivity = this.activity;
                if (context instanceof BaseActivity) {
                    baseActivity = (BaseActivity) context;
                }
                if (baseActivity != null) {
                    // The picker starts from the current color and is given a width of 283dp
                    // converted to pixels.
                    new ColorPickerDialog(baseActivity, textColor, DensityUtils.dp2px(context, 283.0F),
                            new ColorPickerDialog.ColorCallback() {
                                @Override
                                public void onColorSelected(int color) {
                                    // Applies each pick at once but leaves the button selection to
                                    // onDismiss, which matches the final color to a button.
                                    TextColorLayout.this.textColor = color;
                                    applyTextColor(textColor);
                                }

                                @Override
                                public void onDismiss() {
                                    updateSelectedColor(textColor);
                                }
                            }).show();
                }
                break;
        }
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setTextStyleOutSideLayout(TextStyleOutSideLayout textStyleOutSideLayout) {
        this.textStyleOutSideLayout = textStyleOutSideLayout;
    }
}
