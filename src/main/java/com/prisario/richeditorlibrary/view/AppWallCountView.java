/*
 * Shows the gift count from AppWallManager as a centered badge and hides it when the count is zero
 * or less. Attaching to a window refreshes the count and registers the view as a listener, so each
 * data change calls onDataChanged again. Detaching unregisters it, so a detached view gets no
 * updates.
 */
package com.prisario.richeditorlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import utils.DensityUtils;

import app.wall.AppWallDataSource;

import app.wall2.AppWallManager;

public class AppWallCountView extends AppCompatTextView implements AppWallDataSource.DataChangeListener {

	public AppWallCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Refreshing before registering shows the current count at once, without waiting for the
		// next change.
		onDataChanged();
		AppWallManager.getInstance().addGiftListener(this);
	}

	@Override
	public void onDataChanged() {
		int count = AppWallManager.getInstance().getGiftCount();
		if (count > 0) {
			setText(String.valueOf(count));
			setVisibility(VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space in the layout, and the previous
			// text stays set but is not shown.
			setVisibility(INVISIBLE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AppWallManager.getInstance().removeGiftListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// TextView drawing is replaced here: the text is centered at half the width, on a baseline
		// derived from half the height, so padding and gravity do not move it.
		Paint paint = getPaint();
		CharSequence countText = getText();
		if (countText != null) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(getCurrentTextColor());
			canvas.drawText(countText, 0, countText.length(), getWidth() / 2f,
					DensityUtils.getTextBaselineY(paint, getHeight() / 2f), paint);
		}
	}
}
