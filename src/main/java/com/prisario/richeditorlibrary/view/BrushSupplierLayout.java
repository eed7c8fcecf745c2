/*
 * A drawing toolbar with four shape buttons and six brush buttons, each kept in a SparseArray
 * keyed by its enum code. Clicks are routed by view id to selectShape or onPaintTypeClick. These
 * update the selected state across the array and report to one OnPaintStyleChangedListener. The
 * public setters run the same path with needCall false, so a listener can tell a user click (true)
 * from a programmatic change. One more button asks the listener to open the background setting
 * window.
 */
package com.prisario.richeditorlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.task.notes.R;

import app.drawing.BrushType;
import app.drawing.ShapeType;

import app.event.ThemeManager;

import utils.ColorUtils2;
import utils.ScreenUtils;

public class BrushSupplierLayout extends FrameLayout implements View.OnClickListener {

	/**
	 * Keyed by BrushType.code; setBrushTint and applyPaintType look up views by that key.
	 */
	private final SparseArray<BrushSupplierItemView> brushViews;
	/**
	 * The current brush; it is null until the first selection, so the first click on any brush
	 * counts as a change.
	 */
	private BrushType paintType;

	private final SparseArray<ImageView> shapeViews;

	/**
	 * A single listener; every notify site skips it when it is null.
	 */
	private OnPaintStyleChangedListener styleListener;

	public interface OnPaintStyleChangedListener {

		/**
		 * plusValue is true when applyPaintType reports a new brush, and false when the already
		 * selected brush is clicked again.
		 */
		void onPaintTypeChanged(BrushType brushType, boolean plusValue, boolean needCall);

		void onBrushShapeChanged(ShapeType shape, boolean needCall);

		void onActiveBackgroundSettingWindow(View view);
	}

	public BrushSupplierLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setBrushTint(BrushType brushType, int color) {
		// Brush types with no view in the array are ignored.
		BrushSupplierItemView itemView = brushViews.get(brushType.code);
		if (itemView != null) {
			itemView.setTint(color);
		}
	}

	public void setOnPaintStyleChangedListener(OnPaintStyleChangedListener listener) {
		this.styleListener = listener;
	}

	public BrushSupplierLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.layout_brush_supplier, this);

		shapeViews = new SparseArray<>();
		shapeViews.put(ShapeType.CURVE.code, (ImageView) findViewById(R.id.shape_curve));
		shapeViews.put(ShapeType.LINE.code, (ImageView) findViewById(R.id.shape_line));
		shapeViews.put(ShapeType.RECT.code, (ImageView) findViewById(R.id.shape_rect));
		shapeViews.put(ShapeType.OVAL.code, (ImageView) findViewById(R.id.shape_oval));
		// Each shape icon gets a color state list built from a fixed color and the current theme's
		// link color, which is read once at construction.
		int eraseColor = ThemeManager.getInstance().getTheme().getLinkColor();
		for (int i = 0; i < shapeViews.size(); i++) {
			ImageView imageView = shapeViews.valueAt(i);
			ImageViewCompat.setImageTintList(imageView,
					ColorUtils2.createColorStateList(-16638672, eraseColor));
			imageView.setOnClickListener(this);
		}

		brushViews = new SparseArray<>();
		brushViews.put(BrushType.PENCIL.code, (BrushSupplierItemView) findViewById(R.id.brush_pencil));
		brushViews.put(BrushType.LINE.code, (BrushSupplierItemView) findViewById(R.id.brush_line));
		brushViews.put(BrushType.MARK.code, (BrushSupplierItemView) findViewById(R.id.brush_mark));
		brushViews.put(BrushType.LINE_DASH.code, (BrushSupplierItemView) findViewById(R.id.brush_line_dash));
		brushViews.put(BrushType.LINE_LIGHT.code, (BrushSupplierItemView) findViewById(R.id.brush_line_light));
		brushViews.put(BrushType.ERASER.code, (BrushSupplierItemView) findViewById(R.id.brush_eraser));
		for (int i = 0; i < brushViews.size(); i++) {
			BrushSupplierItemView itemView = brushViews.valueAt(i);
			itemView.setOnClickListener(this);
		}
		findViewById(R.id.layout_draw_choose).setOnClickListener(this);
	}

	private void selectShape(ShapeType shape, boolean needCall) {
		for (int i = 0; i < shapeViews.size(); i++) {
			// Exactly one shape ends up selected, matched by code, and the listener is told even
			// when that shape was already selected.
			shapeViews.valueAt(i).setSelected(shape.code == shapeViews.keyAt(i));
		}
		if (styleListener != null) {
			styleListener.onBrushShapeChanged(shape, needCall);
		}
	}

	public void setBrushShape(ShapeType shape) {
		// This still notifies the listener, with needCall false.
		selectShape(shape, false);
	}

	private void onPaintTypeClick(BrushType type) {
		// Clicking the current brush again leaves the selection unchanged and sends plusValue
		// false with needCall true.
		if (paintType != type) {
			applyPaintType(type, true);
		} else if (styleListener != null) {
			styleListener.onPaintTypeChanged(type, false, true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.shape_curve:
				selectShape(ShapeType.CURVE, true);
				break;
			case R.id.shape_line:
				selectShape(ShapeType.LINE, true);
				break;
			case R.id.shape_rect:
				selectShape(ShapeType.RECT, true);
				break;
			case R.id.shape_oval:
				selectShape(ShapeType.OVAL, true);
				break;
			case R.id.brush_pencil:
				onPaintTypeClick(BrushType.PENCIL);
				break;
			case R.id.brush_line:
				onPaintTypeClick(BrushType.LINE);
				break;
			case R.id.brush_mark:
				onPaintTypeClick(BrushType.MARK);
				break;
			case R.id.brush_line_dash:
				onPaintTypeClick(BrushType.LINE_DASH);
				break;
			case R.id.brush_line_light:
				onPaintTypeClick(BrushType.LINE_LIGHT);
				break;
			case R.id.brush_eraser:
				onPaintTypeClick(BrushType.ERASER);
				break;
			case R.id.layout_draw_choose:
				if (this.styleListener != null) {
					styleListener.onActiveBackgroundSettingWindow(view);
				}
				break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ScreenUtils.isLandscape(getContext())) {
			// In landscape the width is replaced by the screen's content width, and the parent's
			// measure mode is kept.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(ScreenUtils.getContentWidth(getContext()),
					MeasureSpec.getMode(widthMeasureSpec));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void applyPaintType(BrushType type, boolean needCall) {
		// Only these six types have buttons; any other type is logged and ignored, and the
		// selection stays as it was.
		if (type == BrushType.PENCIL || type == BrushType.LINE || type == BrushType.MARK
				|| type == BrushType.LINE_DASH || type == BrushType.LINE_LIGHT || type == BrushType.ERASER) {
			paintType = type;
			for (int i = 0; i < brushViews.size(); i++) {
				BrushSupplierItemView itemView = brushViews.valueAt(i);
				itemView.setSelected(brushViews.keyAt(i) == type.code);
			}

			if (this.styleListener != null) {
				styleListener.onPaintTypeChanged(paintType, true, needCall);
			}
		} else {
			Log.w("setPaintType", "invalid paint type!");
		}
	}

	public void setPaintType(BrushType type) {
		applyPaintType(type, false);
	}
}
