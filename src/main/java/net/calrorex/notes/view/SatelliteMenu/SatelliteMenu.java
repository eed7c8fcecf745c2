/*
 * Stacks a main button and a set of smaller item buttons on the same bottom-end corner of a frame,
 * then moves the items out by translation along a quarter circle when opened and back when closed.
 * The nested Builder collects the main icon, item icons and listener, and its build call recreates
 * every child view, so it must run before expand, collapse or any tap, since mainView is null
 * until then. The expanded flag is shared by the two tap handlers, expand, collapse and the fold
 * animation's end action.
 */
package net.calrorex.notes.view.SatelliteMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A round main button in the bottom-end corner; a tap fans its item buttons out on a quarter
 * circle above and beside it, a second tap or an item tap folds them back. The listener gets -1
 * for the main button and the item's index for an item.
 */
public class SatelliteMenu extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private static final long DURATION = 200L;

    private final Builder builder = new Builder();
    private final List<ImageView> itemViews = new ArrayList<>();
    private ImageView mainView;
    private boolean expanded;

    public SatelliteMenu(Context context) {
        this(context, null);
    }

    public SatelliteMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SatelliteMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Expanded items are translated past the menu's own bounds, so clipping is turned off to
        // keep them drawn.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public Builder getmBuilder() {
        return builder;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Does nothing if already open; otherwise each item is shown and moved to a point 96 dp from
     * its resting place while the main button turns 45 degrees.
     */
    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        float radius = dp(96);
        int count = itemViews.size();
        for (int i = 0; i < count; i++) {
            // From straight up to straight towards the start, evenly spread.
            double angle = count == 1 ? Math.PI / 2 : Math.PI / 2 * (count - 1 - i) / (count - 1);
            // With three items, i = 0, 1, 2 give angles π/2, π/4 and 0, so item 0 goes to (0, -r),
            // item 1 to about (-0.71r, -0.71r) and item 2 to (-r, 0); a single item takes π/2 and
            // goes straight up, which also keeps count - 1 from being a zero divisor.
            float dx = (float) (-radius * Math.cos(angle));
            float dy = (float) (-radius * Math.sin(angle));
            // In right-to-left layouts the end corner is on the left, so the horizontal offset is
            // mirrored to keep the fan over the menu.
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                dx = -dx;
            }
            ImageView item = itemViews.get(i);
            item.setVisibility(VISIBLE);
            item.animate().translationX(dx).translationY(dy).alpha(1f).setDuration(DURATION).start();
        }
        mainView.animate().rotation(45f).setDuration(DURATION).start();
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        for (ImageView item : itemViews) {
            // The end action reads expanded when it runs, not when the fold starts, so if the menu
            // has been opened again by then the item is left visible.
            item.animate().translationX(0).translationY(0).alpha(0f).setDuration(DURATION)
                    .withEndAction(() -> item.setVisibility(expanded ? VISIBLE : INVISIBLE)).start();
        }
        mainView.animate().rotation(0f).setDuration(DURATION).start();
    }

    private void build() {
        removeAllViews();
        itemViews.clear();
        expanded = false;
        // Items are 48 dp inside the 56 dp main slot; the item margin of 16 + (56 - 48) / 2 = 20
        // dp centres each folded item under the main button.
        int size = (int) dp(56);
        int margin = (int) dp(16);
        // Items are added before the main button, so the main button is drawn last and covers the
        // folded items.
        for (int i = 0; i < builder.itemIcons.size(); i++) {
            final int index = i;
            ImageView item = createButton(builder.itemIcons.get(i), (int) dp(48), margin + (size - (int) dp(48)) / 2);
            item.setAlpha(0f);
            item.setVisibility(INVISIBLE);
            // An item tap folds the menu before reporting the item's index.
            item.setOnClickListener(v -> {
                collapse();
                if (builder.listener != null) {
                    builder.listener.onItemClick(index);
                }
            });
            itemViews.add(item);
        }
        mainView = createButton(builder.mainIcon, size, margin);
        // The listener hears -1 after every main tap, whether that tap opened or closed the menu.
        mainView.setOnClickListener(v -> {
            if (expanded) {
                collapse();
            } else {
                expand();
            }
            if (builder.listener != null) {
                builder.listener.onItemClick(-1);
            }
        });
    }

    private ImageView createButton(int icon, int size, int margin) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(icon);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        params.setMargins(margin, margin, margin, margin);
        params.setMarginEnd(margin);
        addView(view, params);
        return view;
    }

    /**
     * Multiplies by the display density; at a density of 2.0, dp(56) is 112 px.
     */
    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public class Builder {
        private int mainIcon;
        private final List<Integer> itemIcons = new ArrayList<>();
        private OnItemClickListener listener;

        public Builder setMainIcon(int icon) {
            this.mainIcon = icon;
            return this;
        }

        public Builder setItemIcons(List<Integer> icons) {
            itemIcons.clear();
            itemIcons.addAll(icons);
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Icon changes only appear after this rebuild, while the listener is read from the builder
         * at tap time, so a new listener takes effect without one.
         */
        public void build() {
            SatelliteMenu.this.build();
        }
    }
}
