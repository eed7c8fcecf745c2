/*
 * Shows the fixed list of font sizes as a horizontal, themed row of chips and tracks which one is
 * chosen. The panel's fontSize field is the single selection. bind marks the matching chip
 * selected. A click writes the new size there, notifies a SkinChangeListener activity and rebinds
 * every row, while setFontSize sets it from outside without notifying anyone. Theme colors are
 * applied per row during binding through the adapter's applyTo callback, so rebinding is how a
 * theme change reaches visible chips.
 */
package app.notes.ui;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.task.notes.R;

import app.decoration2.LinearSpacingItemDecoration;
import app.event.Theme;
import app.event.ThemeManager;
import app.event.ViewThemer;
import app.skin.SkinChangeListener;
import app.theme2.ThemeConfig;
import util.ArrayUtils;
import app.common.ColorUtils;
import utils.ColorUtils2;
import utils.DensityUtils;
import utils.ReceiverRegistrar;

import net.calrorex.notes.activity.base.BaseActivity;

public class FontSizePanel {
    public static final int[] FONT_SIZES = ThemeConfig.fontSizes;

    private final BaseActivity activity;
    /**
     * Starts at 0 until setFontSize or a click assigns it; bind compares each chip's size against
     * this value.
     */
    private int fontSize;
    private final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;
    private final FontSizeAdapter adapter;

    public FontSizePanel(BaseActivity baseActivity, View rootView) {
        this.activity = baseActivity;
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.layout_widget_font_size).findViewById(R.id.recyclerView);
        this.layoutManager = new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // 8dp between chips and 16dp at both ends; the decoration's reverse flag follows the
        // activity's right-to-left state.
        int decorationSpace = DensityUtils.dp2px(baseActivity, 8.0f);
        int padding = DensityUtils.dp2px(baseActivity, 16.0f);
        LinearSpacingItemDecoration decoration = new LinearSpacingItemDecoration(decorationSpace, padding, padding, false);
        decoration.setReverse(ReceiverRegistrar.isRtl(this.activity));
        this.recyclerView.addItemDecoration(decoration);
        this.adapter = new FontSizeAdapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public void onThemeChanged(Theme theme) {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setFontSize(int i, boolean ensureVisible) {
        this.fontSize = i;
        // Every row is rebound so the selected chip moves; unlike a click, no listener is called.
        this.adapter.notifyDataSetChanged();
        if (ensureVisible) {
            // Brings the chosen size's index into view, placed 128dp from the start edge.
            this.layoutManager.scrollToPositionWithOffset(ArrayUtils.indexOf(FONT_SIZES, this.fontSize), DensityUtils.dp2px(this.activity, 128.0f));
        }
    }

    private class FontSizeAdapter extends RecyclerView.Adapter<FontSizeHolder> implements ViewThemer {
        private final LayoutInflater inflater = FontSizePanel.this.activity.getLayoutInflater();

        private FontSizeAdapter() {
        }

        @Override
        public void onBindViewHolder(FontSizeHolder viewHolder, int i) {
            // Applying the theme before bind means each rebind, including one from onThemeChanged,
            // repaints the chip with the current theme.
            ThemeManager.getInstance().applyWith(viewHolder.itemView, this);
            viewHolder.bind(i);
        }

        @Override
        public FontSizeHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FontSizeHolder(this.inflater.inflate(R.layout.layout_widget_font_size_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return FontSizePanel.FONT_SIZES.length;
        }

        @Override
        public boolean applyTo(Theme theme, Object obj, View view) {
            // Only views keyed "fontSize" are styled here; false reports other views as unhandled,
            // while true marks this one handled even if it is not a TextView.
            if (!"fontSize".equals(obj)) {
                return false;
            }
            if (view instanceof TextView) {
                int dp2px = DensityUtils.dp2px(FontSizePanel.this.activity, 4.0f);
                // Two rounded 4dp drawables, one with a fill that depends on whether the theme is
                // dark and one with the link color, both also given the accent color, form the
                // selector that the chip's selected state switches between.
                int mixColor = theme.isDark() ? 452984831 : 436207616;
                // Background
                view.setBackground(ColorUtils2.createSelector(ColorUtils.createRoundedDrawable(mixColor, theme.getAccentColor(), (float) dp2px),
                        ColorUtils.createRoundedDrawable(theme.getLinkColor(), theme.getAccentColor(), (float) dp2px), null));
                // Text Color
                ((TextView) view).setTextColor(ColorUtils2.createColorStateList(theme.getHintColor(), -1));
            }
            return true;
        }
    }

    private class FontSizeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView fontSizeText;
        private int position;

        public FontSizeHolder(View view) {
            super(view);
            this.fontSizeText = (TextView) view.findViewById(R.id.font_size);
            view.setOnClickListener(this);
        }

        public void bind(int i) {
            this.position = i;
            int fontSize = FontSizePanel.FONT_SIZES[i];
            this.fontSizeText.setTextSize((float) fontSize);
            this.fontSizeText.setText(String.valueOf(fontSize));
            // Selection is by value, so the chip whose size equals the panel's fontSize shows as
            // selected.
            this.fontSizeText.setSelected(FontSizePanel.this.fontSize == fontSize);
        }

        @Override
        public void onClick(View view) {
            Rect rect = new Rect();
            this.itemView.getLocalVisibleRect(rect);
            // A chip cut off at the edge has a visible rect narrower than its width, so it is
            // scrolled fully into view.
            if (rect.width() < this.itemView.getWidth()) {
                FontSizePanel.this.recyclerView.smoothScrollToPosition(this.position);
            }
            // Clicking the size already chosen does nothing beyond the scroll, so the listener
            // fires only on a real change.
            if (FontSizePanel.this.fontSize != FontSizePanel.FONT_SIZES[this.position]) {
                FontSizePanel.this.fontSize = FontSizePanel.FONT_SIZES[this.position];
                if (FontSizePanel.this.activity instanceof SkinChangeListener) {
                    ((SkinChangeListener) FontSizePanel.this.activity).onTextSizeChanged(FontSizePanel.this.fontSize);
                }
                FontSizePanel.this.adapter.notifyDataSetChanged();
            }
        }
    }
}
