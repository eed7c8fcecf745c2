/*
 * A clickable toggle between the pattern and number lock styles that shows the style a click would
 * switch to. Clicks and setLockStyle both go through setLockStyleInternal. It acts only on a real
 * change: it refreshes the icon and text, then tells the listener, with needCall true for a click
 * and false for a programmatic set.
 */
package com.prisario.richeditorlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.task.notes.R;

public class LockStyleView extends FrameLayout implements View.OnClickListener {
	private OnLockStyleChangedListener styleChangeListener;
	private LockStyle lockStyle = LockStyle.PATTERN;
	private ImageView styleImage;
	private TextView styleText;

	public enum LockStyle {
		PATTERN, NUMBER
	}

	public interface OnLockStyleChangedListener {

		void onLockStyleChanged(LockStyleView view, LockStyle lockStyle, boolean needCall);
	}

	public LockStyleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Setting the current style again does nothing, and the listener is not called.
	 */
	public void setLockStyleInternal(LockStyle style, boolean needCall) {
		if (lockStyle != style) {
			lockStyle = style;
			updateStyleView();
			if (styleChangeListener != null) {
				styleChangeListener.onLockStyleChanged(this, lockStyle, needCall);
			}
		}
	}

	public LockStyle getLockStyle() {
		return lockStyle;
	}

	// Shows the style that a click switches to
	private void updateStyleView() {
		if (lockStyle == LockStyle.NUMBER) {
			styleImage.setImageResource(R.drawable.vector_lock_style_pattern);
			styleText.setText(R.string.pattern_pwd);
		} else {
			styleImage.setImageResource(R.drawable.vector_lock_style_number);
			styleText.setText(R.string.num_pwd);
		}
	}

	@Override
	public void onClick(View v) {
		if (lockStyle == LockStyle.NUMBER) {
			setLockStyleInternal(LockStyle.PATTERN, true);
		} else {
			setLockStyleInternal(LockStyle.NUMBER, true);
		}
	}

	public void setLockStyle(LockStyle lockStyle) {
		setLockStyleInternal(lockStyle, false);
	}

	public void setOnLockStyleChangedListener(OnLockStyleChangedListener listener) {
		this.styleChangeListener = listener;
	}

	public LockStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.layout_lock_style, this);
		styleImage = (ImageView) findViewById(R.id.image);
		styleText = (TextView) findViewById(R.id.text);
		// Registers itself, so any click on the view toggles the style.
		setOnClickListener(this);
		// Needed because the field starts at PATTERN without going through the setter, so the
		// number option is shown from the start.
		updateStyleView();
	}
}
