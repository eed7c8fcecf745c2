/*
 * Each int[] is an attribute array to pass to obtainStyledAttributes. Each int is the position of
 * one attribute in that array, used with the TypedArray getters. Most pairs come from R.styleable;
 * the wave view's pair comes from StyleableIds. An index must always be used with the array it
 * came from.
 */
package lib.ui.square;

import com.task.notes.R;

import app.resource2.StyleableIds;

/**
 * Attribute arrays of the custom views, with the index of each attribute they read.
 */
public final class Styleable {
    /**
     * The corner layout's array. The five indexes after it read the shared radius and the radius
     * of each corner.
     */
    public static final int[] CornerFrameLayout = R.styleable.CornerFrameLayout;
    public static final int CornerFrameLayout_radius = R.styleable.CornerFrameLayout_radius;
    public static final int CornerFrameLayout_radiusTopLeft = R.styleable.CornerFrameLayout_radiusTopLeft;
    public static final int CornerFrameLayout_radiusTopRight = R.styleable.CornerFrameLayout_radiusTopRight;
    public static final int CornerFrameLayout_radiusBottomLeft = R.styleable.CornerFrameLayout_radiusBottomLeft;
    public static final int CornerFrameLayout_radiusBottomRight = R.styleable.CornerFrameLayout_radiusBottomRight;

    /**
     * Shape mode, the two radii and four per-corner flags, all indexes into this array only.
     */
    public static final int[] FilletImageView = R.styleable.FilletImageView;
    public static final int FilletImageView_shapeMode = R.styleable.FilletImageView_shapeMode;
    public static final int FilletImageView_radiusX = R.styleable.FilletImageView_radiusX;
    public static final int FilletImageView_radiusY = R.styleable.FilletImageView_radiusY;
    public static final int FilletImageView_roundTopLeft = R.styleable.FilletImageView_roundTopLeft;
    public static final int FilletImageView_roundBottomLeft = R.styleable.FilletImageView_roundBottomLeft;
    public static final int FilletImageView_roundTopRight = R.styleable.FilletImageView_roundTopRight;
    public static final int FilletImageView_roundBottomRight = R.styleable.FilletImageView_roundBottomRight;

    /**
     * The same array the editor's wave view reads.
     */
    public static final int[] RECORD_WAVE_VIEW = StyleableIds.RecordWaveView;
    /**
     * These indexes also come from StyleableIds, so they line up with RECORD_WAVE_VIEW. An
     * R.styleable index could point at a different slot.
     */
    public static final int RecordWaveView_waveColor = StyleableIds.RecordWaveView_waveColor;
    public static final int RecordWaveView_waveWidth = StyleableIds.RecordWaveView_waveWidth;

    /**
     * Color, radius, icon and stroke attributes of the circle view, each an index into this array.
     */
    public static final int[] COLOR_CIRCLE_VIEW = R.styleable.ColorCircleView;
    public static final int ColorCircleView_circleColor = R.styleable.ColorCircleView_circleColor;
    public static final int ColorCircleView_circleRadius = R.styleable.ColorCircleView_circleRadius;
    public static final int ColorCircleView_circleIcon = R.styleable.ColorCircleView_circleIcon;
    public static final int ColorCircleView_circleStrokeColor = R.styleable.ColorCircleView_circleStrokeColor;
    public static final int ColorCircleView_circleStrokeWidth = R.styleable.ColorCircleView_circleStrokeWidth;

    /**
     * Only one attribute is read from this array.
     */
    public static final int[] ColorSelectView = R.styleable.ColorSelectView;
    public static final int ColorSelectView_colorCount = R.styleable.ColorSelectView_colorCount;
}
