/*
 * A brush button that inflates a brush image over a body image and can replace each one from the
 * brushImage and bodyImage attributes. Selecting it grows it from 60dp to 85dp tall. Tinting
 * recolors only the brush image and leaves the body untouched.
 */
package com.prisario.richeditorlibrary.view;

import app.resource2.StyleableIds;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.task.notes.R;

import utils.DensityUtils;

public class BrushSupplierItemView extends FrameLayout {

	private final ImageView brushImage;

	public BrushSupplierItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.layout_brush_supplier_item, this);
		brushImage = (ImageView) findViewById(R.id.brush);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.BrushSupplierItemView);
		// The brush image and the body; 0 means the attribute is unset and the
		// layout's image is kept.
		int imageRes = a.getResourceId(StyleableIds.BrushSupplierItemView_brushImage, 0);
		int bodyRes = a.getResourceId(StyleableIds.BrushSupplierItemView_bodyImage, 0);
		a.recycle();
		if (imageRes != 0) {
			brushImage.setImageResource(imageRes);
		}
		if (bodyRes != 0) {
			ImageView brushBody = (ImageView) findViewById(R.id.brush_body);
			brushBody.setImageResource(bodyRes);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// The height is changed through the layout params, so a parent must already have assigned
		// params for selection to resize the view.
		setViewHeight(this, DensityUtils.dpToPx(getContext(), selected ? 85 : 60));
	}

	private void setViewHeight(View view, int height) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// Skipping an unchanged height avoids a new layout pass each time selection is applied
		// again; without params nothing happens.
		if (layoutParams != null && layoutParams.height != height) {
			layoutParams.height = height;
			view.setLayoutParams(layoutParams);
		}
	}

	public void setTint(int color) {
		// A single-color state list gives the same tint in every state.
		ImageViewCompat.setImageTintList(brushImage, ColorStateList.valueOf(color));
	}
}
