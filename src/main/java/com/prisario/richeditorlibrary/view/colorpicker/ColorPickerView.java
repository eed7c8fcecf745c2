/*
 * Lets the user pick a colour in HSV terms, using a horizontal hue bar and a two-dimensional panel
 * where x sets saturation and y sets brightness. A touch on either child updates the shared hue,
 * saturation and brightness fields, moves the matching indicator by scrolling its wrapper layout,
 * refreshes the preview and notifies the listener. setColor works the other way, converting a
 * packed RGB colour into those fields and placing the indicators. Sizes can be zero before layout,
 * so onLayout retries the placement until it has succeeded once against a measured panel.
 */
package com.prisario.richeditorlibrary.view.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.task.notes.R;

import listener.ColorChangeListener;

public class ColorPickerView extends LinearLayout implements View.OnTouchListener {
    private final View colorPanel;
    /**
     * The panel marker and the hue thumb are moved by scrolling these wrapper layouts rather than
     * by changing the markers' own positions.
     */
    private final View colorLocationLayout;
    private final View colorLocation;
    private final View progressThumbLayout;

    private final View progressThumb;

    private ColorChangeListener colorChangeListener;
    private final ColorPreviewView previewColor;
    private final View progress;

    /**
     * Current colour: hue in degrees up to 359, saturation and brightness as fractions.
     */
    private float hue, saturation, brightness;
    /**
     * Scratch array reused for each HSV conversion.
     */
    private final float[] hsv = new float[3];

    /**
     * True once the indicators have been placed against a panel with a real size. setColor clears
     * it so the next layout places them again.
     */
    private boolean layoutSynced;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_color_picker, this);

        colorPanel = findViewById(R.id.color_panel);
        colorLocationLayout = findViewById(R.id.color_location_layout);
        colorLocation = findViewById(R.id.color_location);
        previewColor = (ColorPreviewView) findViewById(R.id.preview_color);
        progress = findViewById(R.id.progress);
        progressThumbLayout = findViewById(R.id.progress_thumb_layout);
        progressThumb = findViewById(R.id.progress_thumb);
        // This view is the touch listener for both children, and onTouch routes events by view
        // identity.
        progress.setOnTouchListener(this);
        colorPanel.setOnTouchListener(this);
    }

    private void updateColor(MotionEvent event) {
        hsv[0] = hue;
        hsv[1] = saturation;
        hsv[2] = brightness;
        int color = Color.HSVToColor(hsv);
        previewColor.setColor(color);
        if (colorChangeListener != null) {
            // The second argument is true while the gesture is still going and false on ACTION_UP
            // or ACTION_CANCEL, so the listener can tell an intermediate colour from the final
            // one.
            colorChangeListener.onColorChanged(color, !(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL));
        }
    }

    private boolean onColorPanelTouch(View v, MotionEvent evt) {
        int width = v.getWidth();
        int height = v.getHeight();
        if (width > 0 && height > 0) {
            float x = evt.getX();
            float y = evt.getY();
            float locationWidthHalf = colorLocation.getWidth() / 2f;
            float locationHeightHalf = colorLocation.getHeight() / 2f;
            // Saturation rises left to right and brightness falls top to bottom. For example, on a
            // 200x100 panel a touch at (50, 25) gives saturation 0.25 and brightness 0.75.
            saturation = x / width;
            brightness = 1 - (y / height);
            // The marker offset is its top-left corner, clamped so the whole marker stays inside
            // the panel. For example, with a marker 20 wide and x=5, x is clamped to 10 and minus
            // 10 gives 0.
            scrollColorLocation((int) (Math.max(locationWidthHalf, Math.min(width - locationWidthHalf, x)) - locationWidthHalf),
                    (int) (Math.max(locationHeightHalf, Math.min(height - locationHeightHalf, y)) - locationHeightHalf));
            updateColor(evt);
            return true;
        }
        return false;
    }

    private boolean onProgressTouch(View v, MotionEvent evt) {
        int width = v.getWidth();
        int height = v.getHeight();
        if (width > 0 && height > 0) {

            int progressThumbWidth = progressThumb.getWidth();
            float x = evt.getX();

            int thumbX;
            // A touch within half a thumb width of the left edge forces hue 0, and the same near
            // the right edge forces 359. Otherwise hue is x*359/width. For example, with width
            // 360, thumb 20 and x 180, hue is 179.5 and thumbX is 170.
            hue = 0;
            if (x < progressThumbWidth / 2f) {
                thumbX = 0;
            } else if (x > width - progressThumbWidth / 2f) {
                thumbX = width - progressThumbWidth;
                hue = 359;
            } else {
                hue = evt.getX() * 359f / width;
                thumbX = (int) (x - progressThumbWidth / 2);
            }

            hsv[0] = hue;
            hsv[1] = 1;
            hsv[2] = 1;
            // The panel background shows the pure hue at full saturation and brightness.
            colorPanel.setBackgroundColor(Color.HSVToColor(hsv));
            scrollProgressThumb(thumbX);
            updateColor(evt);
            return true;
        }
        return false;
    }

    private void scrollColorLocation(int x, int y) {
        // A negative scroll shifts the wrapper's content right and down by (x, y).
        colorLocationLayout.scrollTo(-x, -y);
    }

    private void updateIndicators() {
        int width = colorPanel.getWidth();
        int height = colorPanel.getHeight();
        if (width > 0 && height > 0) {
            layoutSynced = true;
            int x = (int) (saturation * width);
            int y = (int) ((1 - brightness) * height);
            float locationWidth = colorLocation.getWidth();
            float locationHeight = colorLocation.getHeight();
            // Reverse of the touch mapping. For example, saturation 0.5 on a 200-wide panel gives
            // x 100, and with a 20-wide marker the offset is 90.
            scrollColorLocation((int) Math.max(0, Math.min(width - locationWidth, x - locationWidth / 2)), (int) Math.max(0, Math.min(height - locationHeight, y - locationHeight / 2)));

            int width2 = progressThumb.getWidth();
            int width3 = progress.getWidth();
            // Spreads hue from 0 to 359 over the bar width minus the thumb width.
            scrollProgressThumb((int) (hue / 359 * (width3 - width2)));
        }
    }

    private void scrollProgressThumb(int x) {
        progressThumbLayout.scrollTo(-x, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While a finger is down, the parent is asked not to intercept, so drags stay
                // inside the picker until the finger lifts or the gesture is cancelled.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!layoutSynced) {
            updateIndicators();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        if (v == colorPanel) {
            return onColorPanelTouch(v, evt);
        } else if (v == progress) {
            return onProgressTouch(v, evt);
        }
        return false;
    }

    public void setColor(int color) {
        // Alpha is ignored. For example, 0xFF3366CC gives r 0x33, g 0x66 and b 0xCC.
        int r = 255 & color >> 16;
        int b = color & 255;
        int g = 255 & color >> 8;
        float[] c = new float[3];
        Color.RGBToHSV(r, g, b, c);
        hue = c[0];
        saturation = c[1];
        brightness = c[2];
        // The array is reused to build the pure hue for the panel background, after the stored
        // fields have already been taken from it.
        c[1] = 1;
        c[2] = 1;
        colorPanel.setBackgroundColor(Color.HSVToColor(c));
        previewColor.setColor(color);
        layoutSynced = false;
        updateIndicators();
    }

    public void setDarkMode(boolean enable) {
        previewColor.setBackgroundResource(enable ? R.drawable.color_select_item_bg_w : R.drawable.color_select_item_bg);
    }


    public void setOnColorChangeListener(ColorChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }
}
