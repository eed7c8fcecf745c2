/*
 * Drives the brush settings overlay of the doodle screen: a size seek bar, reset buttons, and a
 * row of six preset colors plus a custom-color entry. bindBrush loads the current brush into the
 * controls, and user changes flow back through applySize and applyColor to the DoodleActivity and
 * the PreviewView. The custom-color entry swaps the main layout for a ColorSelectPanel, which
 * calls selectColor on this panel; closing that view commits its recent colors. Seek bar progress
 * is offset by the brush type's scaled minimum, so progress 0 means the minimum size.
 */
package app.doodle.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.prisario.richeditorlibrary.activity.DoodleActivity;
import com.prisario.richeditorlibrary.doodle.PreviewView;
import com.task.notes.R;

import util.ArrayUtils;

import app.common.ColorUtils;

import app.drawing.BrushSizes;
import app.drawing.BrushType;
import app.drawing.BrushUtils;

public class BrushSettingsPanel implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Shared with ColorSelectPanel, which looks up the same IDs in its own layout; the last ID is
     * the custom-color entry, so otherItemIndex is 6.
     */
    public static final int[] colorItemIds = {R.id.item_1, R.id.item_2, R.id.item_3,
            R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_other};
    public static final int otherItemIndex = colorItemIds.length - 1;

    private final float density;
    private BrushType brushType;
    private int brushColor;
    /**
     * Index-aligned with item_1 to item_6; onClick and findColorView both rely on this order, and
     * the last slot has no preset.
     */
    private final int[] presetColors = {0xff5c5c5c, 0xffffef8a, 0xffffc96c, 0xffff8785, 0xff9eff9e, 0xff68cbf7};
    private final ImageView[] colorViews = new ImageView[colorItemIds.length];
    private final View rootView, layout, customColorLayout;
    private final PreviewView previewView;
    private final SeekBar sizeSeekBar;
    private final View sizeResetButton, eraserResetButton, colorSelectList;
    private final DoodleActivity activity;
    private final ColorSelectPanel colorPanel;

    public BrushSettingsPanel(DoodleActivity delegate, View parentView) {
        activity = delegate;
        // Half the screen density; BrushSizes values are multiplied by it, and DoodleState uses
        // the same halved factor for default sizes.
        density = activity.getResources().getDisplayMetrics().density / 2;

        rootView = parentView.findViewById(R.id.brush_settings_root);
        // Tapping the root hides the whole panel, which also returns to the main layout and
        // commits any open custom colors.
        rootView.setOnClickListener(v -> setPanelVisible(false));
        rootView.setVisibility(View.GONE);

        layout = rootView.findViewById(R.id.brush_settings_layout);

        customColorLayout = rootView.findViewById(R.id.brush_custom_color_layout);
        previewView = layout.findViewById(R.id.previewView);

        sizeSeekBar = (SeekBar) layout.findViewById(R.id.paint_size_seekbar);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        sizeResetButton = layout.findViewById(R.id.paint_size_reset);
        sizeResetButton.setOnClickListener(this);
        eraserResetButton = layout.findViewById(R.id.eraser_reset);
        eraserResetButton.setOnClickListener(this);

        colorSelectList = layout.findViewById(R.id.color_select_list);
        for (int i = 0; i < colorItemIds.length; i++) {
            colorViews[i] = (ImageView) colorSelectList.findViewById(colorItemIds[i]);
            colorViews[i].setOnClickListener(this);
        }
        colorViews[otherItemIndex].setBackground(createGradientDrawable());

        colorPanel = new ColorSelectPanel(delegate, this, customColorLayout);
    }

    /**
     * Maps a color to its preset swatch; any color that is not a preset, including custom ones,
     * selects the custom-color entry. The length check guards against more presets than views.
     */
    private View findColorView(int color) {
        int idx = ArrayUtils.indexOf(presetColors, color);
        return (idx >= 0 && idx < colorViews.length) ? colorViews[idx] : colorViews[otherItemIndex];
    }

    /**
     * Sweep-gradient circle used as the custom-color swatch background, both here and in
     * ColorSelectPanel; the first and last stops match, so the sweep closes without a seam.
     */
    public static Drawable createGradientDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColors(new int[]{0xfffb0cef, 0xfffed61a, 0xff28fe14, 0xff06fbf1,
                0xff5891fe, 0xfffc11e8, 0xfffb0cef});
        return drawable;
    }

    /**
     * Stores the color so a later custom-color click can seed the picker with it, then updates the
     * seek bar tint, the activity and the preview.
     */
    private void applyColor(int color) {
        brushColor = color;
        tintSeekBar(color);
        activity.onPaintColorChanged(color);
        previewView.setBrushColor(color);
    }

    /**
     * Takes the absolute size, not seek bar progress; callers add the scaled minimum first.
     */
    private void applySize(int size) {
        activity.onPaintPercentChanged(size);
        previewView.setBrushSize(size);
    }

    /**
     * The eraser, and a white brush color, tint with the theme color instead. Only the thumb and
     * the progress layer of a layered drawable are filtered; the track background is left as is.
     */
    private void tintSeekBar(int color) {
        if (brushType == BrushType.ERASER) {
            color = activity.getResources().getColor(R.color.color_theme);
        } else if (ColorUtils.isWhite(color)) {
            color = activity.getResources().getColor(R.color.color_theme);
        }

        Drawable thumb = sizeSeekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        Drawable progress = sizeSeekBar.getProgressDrawable();
        if (progress instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) progress;
            Drawable layerDrawableById = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            if (layerDrawableById != null) {
                layerDrawableById.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void bindBrush(BrushType type, int size, int color) {
        brushType = type;
        brushColor = color;
        previewView.setBrushType(type);
        previewView.setBrushColor(brushColor);
        previewView.setBrushSize(size);

        // Progress is stored relative to the scaled minimum. Example with density 1.5 (screen
        // density 3) and a range of 4 to 40: minS is 6, max becomes 60, the bar max is 54, and a
        // size of 20 gives progress 14.
        BrushSizes.BrushSize r = BrushSizes.sizeFor(brushType);
        float max = r.maxSize;
        int minS = (int) (r.minSize * density);
        max *= density;
        sizeSeekBar.setMax((int) max - minS);
        sizeSeekBar.setProgress(size - minS);

        // Erasers get a clear-all button and no color row; other brushes get the size reset and
        // the colors.
        if (brushType == BrushType.ERASER) {
            eraserResetButton.setVisibility(View.VISIBLE);
            sizeResetButton.setVisibility(View.GONE);
            colorSelectList.setVisibility(View.GONE);
        } else {
            eraserResetButton.setVisibility(View.GONE);
            sizeResetButton.setVisibility(View.VISIBLE);
            colorSelectList.setVisibility(View.VISIBLE);
        }

        // Tints each preset swatch with its own color; the custom entry keeps its gradient
        // background.
        for (int i = 0; i < presetColors.length; i++) {
            if (i >= colorViews.length) break;

            colorViews[i].setColorFilter(presetColors[i], PorterDuff.Mode.MULTIPLY);
        }
        View colorView = findColorView(color);
        markSelected(colorView);
        tintSeekBar(color);
    }

    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void selectColor(int color) {
        View colorView = findColorView(color);
        markSelected(colorView);
        applyColor(color);
    }

    public void markSelected(View view) {
        for (View v : colorViews) {
            v.setSelected(view == v);
        }
    }

    /**
     * Showing the custom view hides the main layout, and the reverse; recent colors are saved only
     * when leaving a custom view that was actually visible.
     */
    void showColorPanel(boolean visible) {
        if (!visible && customColorLayout.getVisibility() == View.VISIBLE) {
            colorPanel.commitColors();
        }
        layout.setVisibility(visible ? View.GONE : View.VISIBLE);
        customColorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Either way the panel returns to its main layout, so reopening never lands in the custom
     * view.
     */
    public void setPanelVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        showColorPanel(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags apply; setProgress calls from bindBrush or the reset button arrive with
        // fromUser false. With minS 6, progress 14 applies size 20.
        if (fromUser) {
            BrushSizes.BrushSize r = BrushSizes.sizeFor(brushType);
            int minS = (int) (r.minSize * density);
            applySize(progress + minS);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            // setProgress here does not reach applySize through onProgressChanged, because
            // fromUser is false, so the default size is applied explicitly.
            case R.id.paint_size_reset:
                int size = BrushUtils.brushSize(brushType, density);
                BrushSizes.BrushSize r = BrushSizes.sizeFor(brushType);
                int minSize = (int) (r.minSize * density);
                sizeSeekBar.setProgress(size - minSize);
                applySize(size);
                break;
            case R.id.eraser_reset:
                activity.clearAll();
                break;
            case R.id.item_1:
                markSelected(v);
                applyColor(presetColors[0]);
                break;
            case R.id.item_2:
                markSelected(v);
                applyColor(presetColors[1]);
                break;
            case R.id.item_3:
                markSelected(v);
                applyColor(presetColors[2]);
                break;
            case R.id.item_4:
                markSelected(v);
                applyColor(presetColors[3]);
                break;
            case R.id.item_5:
                markSelected(v);
                applyColor(presetColors[4]);
                break;
            case R.id.item_6:
                markSelected(v);
                applyColor(presetColors[5]);
                break;
            // Switches to the custom view first, then seeds it with the brush color last stored by
            // bindBrush or applyColor.
            case R.id.item_other:
                showColorPanel(true);
                colorPanel.setCurrentColor(brushColor);
                break;
        }
    }

}
