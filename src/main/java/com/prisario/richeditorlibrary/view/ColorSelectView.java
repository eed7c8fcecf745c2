/*
 * A horizontal row of color swatches that the user picks from. The constructor inflates a set
 * number of ImageView swatches with equal-weight spacers between them and wraps each one in a
 * ColorItem that holds its color and handles its clicks. setColors assigns colors by position. A
 * click goes to onItemClicked, which updates the selected state of every swatch and notifies the
 * listener only when some swatch matched. The selection is stored nowhere else than in each view's
 * selected flag.
 */
package com.prisario.richeditorlibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.legacy.widget.Space;

import com.task.notes.R;

import util.ColorUtil;
import lib.ui.square.Styleable;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectView extends LinearLayout {

    /**
     * In the shown code fromUser is always true, because a swatch click is the only path that
     * reaches the callback.
     */
    public interface OnColorSelectListener {
        void onColorSelected(ColorSelectView v, int color, boolean fromUser);
    }

    /**
     * May be null, in which case clicks still update the selection but nobody is notified.
     */
    private ColorSelectView.OnColorSelectListener listener;
    /**
     * One entry per swatch, in view order. It is filled once in the constructor and never resized.
     */
    private final List<ColorItem> colorItems = new ArrayList<>();

    public ColorSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.HORIZONTAL);

        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.ColorSelectView);
        // The colorCount attribute sets the swatch count, 6 by default; zero or less builds no swatches,
        // so setColors then does nothing.
        int size = ta.getInt(Styleable.ColorSelectView_colorCount, 6);
        ta.recycle();

        if (size > 0) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < size; i++) {
                ImageView imageView = (ImageView) inflater.inflate(R.layout.layout_color_select_item, this, false);
                addView(imageView);
                // Evenly distribute the items by putting weighted spacers between them
                if (i < size - 1) {
                    Space space = new Space(context);
                    // Zero size with weight 1 makes every spacer take an equal share of the
                    // leftover width. For example, 6 swatches get 5 spacers.
                    LayoutParams layoutParams = new LayoutParams(0, 0);
                    layoutParams.weight = 1;
                    addView(space, layoutParams);
                }
                // The item's color starts at 0 until setColors assigns one.
                colorItems.add(new ColorItem(imageView));
            }
        }
    }

    /**
     * Returns whether any swatch now holds the clicked color. onClick ignores this result.
     */
    private boolean onItemClicked(int color, boolean fromUser) {
        boolean shouldChangeState = updateSelection(color);
        if (shouldChangeState) {
            if (listener != null) {
                listener.onColorSelected(this, color, fromUser);
            }
        }
        return shouldChangeState;
    }

    // Returns true if any item matches the given color
    private boolean updateSelection(int color) {
        boolean isChecked = false;
        for (ColorItem item : colorItems) {
            // Every item is rewritten, so any earlier selection is cleared, and each swatch that
            // shares the color becomes selected.
            item.view.setSelected(color == item.color);
            if (item.view.isSelected()) {
                isChecked = true;
            }
        }
        return isChecked;
    }

    private class ColorItem implements View.OnClickListener {
        public ImageView view;
        public int color;

        public ColorItem(ImageView view) {
            this.view = view;
            this.view.setOnClickListener(this);
        }

        public void setColor(int color) {
            this.color = color;
            // Zero means no color. INVISIBLE hides the swatch but keeps its space, so the row's
            // spacing does not shift.
            if (color == 0) {
                view.clearColorFilter();
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                // Light colors get the shadowed background and all other colors the plain one.
                view.setBackgroundResource(ColorUtil.isLightColor(color) ? R.drawable.color_select_item_bg_shadow : R.drawable.color_select_item_bg);
                view.setVisibility(View.VISIBLE);
            }
            // Assigning a color always clears the selection, so callers must reselect afterwards.
            view.setSelected(false);
        }

        @Override
        public void onClick(View v) {
            onItemClicked(color, true);
        }

    }

    public void setColors(List<Integer> colors) {
        // A null or empty input, or a row with no swatches, leaves the current colors unchanged.
        if (colors == null || colors.size() <= 0 || colorItems.size() <= 0) {
            return;
        }
        for (int i = 0; i < colorItems.size(); i++) {
            ColorItem item = colorItems.get(i);
            // Swatches past the end of the list get 0 and are hidden, and extra colors are
            // ignored. For example, 6 swatches with 4 colors hide the last two.
            if (i < colors.size()) {
                item.setColor(colors.get(i));
            } else {
                item.setColor(0);
            }
        }
    }

    /**
     * Array overload, with the same rules as the List version.
     */
    public void setColors(int[] colors) {
        if (colors == null || colors.length <= 0 || colorItems.size() <= 0) {
            return;
        }
        for (int i = 0; i < colorItems.size(); i++) {
            ColorItem item = colorItems.get(i);
            if (i < colors.length) {
                item.setColor(colors[i]);
            } else {
                item.setColor(0);
            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications.
     */
    public void setOnColorSelectListener(ColorSelectView.OnColorSelectListener listener) {
        this.listener = listener;
    }

}
