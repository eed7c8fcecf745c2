/*
 * Lists the available fonts in a grid, with a trailing tile that opens the font store, and tracks
 * which font is selected. search loads the font list on an IO thread and posts a FontSearchTask to
 * the main thread. That task sets selectedIndex, gives the list to the adapter and calls
 * refreshSelection to scroll the choice into view. Tapping a font updates selectedIndex through
 * the adapter, scrolls the enclosing NestedScrollView and posts a TitledFlag event with the font's
 * name. The grid has 3 columns in portrait and 5 in landscape.
 */
package net.calrorex.notes.view.inputstyle;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.EventBus;
import app.common.FontManager2;
import app.decoration2.GridSpacingItemDecoration;
import app.event.Theme;
import app.event.ThemeManager;
import app.event.ViewThemer;
import app.events.TitledFlag;
import app.executor.ThreadPools;

import com.prisario.photoeditor.activity.FontStoreActivity;
import com.task.notes.R;

import app.common.CollectionUtils;
import util.DrawableUtils;
import app.util.SelectorUtils;
import utils.DensityUtils;
import app.executor.MainThreadHandler;
import utils.ScreenUtils;
import utils.ViewUtils;

import image.ImageLoader;

import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

public class FontTypeLayout extends FrameLayout {
    private BaseActivity activity;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RecyclerView.ItemDecoration itemDecoration;

    public FontTypeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Package-private so FontSearchTask can set the list and the selection directly.
     */
    FontAdapter adapter;
    /**
     * -1 means nothing is selected, so no tile is highlighted until a search or a tap sets a
     * value.
     */
    int selectedIndex = -1;

    private void scrollToItem(int position, boolean ensureVisible) {
        // Skips scrolling while the grid is empty or not yet set up.
        if (layoutManager != null && recyclerView != null && layoutManager.getItemCount() > 0) {
            // Posting waits for the pending layout pass, because findViewHolderForAdapterPosition
            // returns null for rows not yet laid out, and then nothing scrolls.
            post(() -> {
                // Scroll the enclosing NestedScrollView so that the item becomes visible
                ViewParent parent = getParent();
                if (parent != null) {
                    ViewParent grandParent = parent.getParent();
                    // Scrolls only when this view sits two levels under a NestedScrollView;
                    // otherwise the call does nothing.
                    if (grandParent instanceof NestedScrollView) {
                        NestedScrollView scrollView = (NestedScrollView) grandParent;
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                        if (viewHolder != null) {
                            // Item bounds are shifted by a fixed 58 dp before they are compared
                            // with the scroll position.
                            int top = DensityUtils.dpToPx(getContext(), 58) + viewHolder.itemView.getTop();
                            int bottom = DensityUtils.dpToPx(getContext(), 58) + viewHolder.itemView.getBottom();
                            if (ensureVisible) {
                                int scrollY = scrollView.getScrollY();
                                int height2 = scrollView.getHeight() + scrollY;
                                // If the viewport top cuts through the item, it scrolls to the
                                // item's top. If the viewport bottom cuts through the item, it
                                // scrolls down just enough: scrollY 100 and height 400 give a
                                // bottom of 500, so an item from 450 to 550 scrolls by 50. An item
                                // wholly inside or wholly outside the viewport is left alone.
                                if (scrollY > top && scrollY < bottom) {
                                    scrollView.scrollTo(0, top);
                                } else if (height2 > top && height2 < bottom) {
                                    scrollView.scrollBy(0, bottom - height2);
                                }
                            } else {
                                // Without ensureVisible the item's top is always scrolled to,
                                // which is what refreshSelection does after a search.
                                scrollView.scrollTo(0, top);
                            }
                        }
                    }
                }
            });
        }
    }

    private void setLayoutManager(boolean landscape) {
        if (recyclerView != null) {
            // The decoration is removed before it is added again, so repeated calls never stack
            // spacing.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            int spanCount = landscape ? 5 : 3;
            if (layoutManager == null) {
                layoutManager = new GridLayoutManager(getContext(), spanCount);
                recyclerView.setLayoutManager(layoutManager);
            } else {
                layoutManager.setSpanCount(spanCount);
            }

            if (itemDecoration == null) {
                int space = DensityUtils.dpToPx(getContext(), 8);
                // The decoration is created once with a reference to the layout manager, so later
                // span count changes reuse it.
                itemDecoration = new GridSpacingItemDecoration(layoutManager, space, space, 0, space);
            }

            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    public void search(String text) {
        // Fetching the list off the main thread and posting the task back keeps adapter and
        // selection changes on the main thread.
        ThreadPools.getIoExecutor().execute(() -> {
            List<FontManager2.FontData> fonts = FontManager2.getInstance().getFontList();
            MainThreadHandler.getInstance().post(new FontSearchTask(FontTypeLayout.this, text, fonts));
        });
    }

    class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ViewThemer {
        private LayoutInflater inflater;
        private List<FontManager2.FontData> fonts;

        public FontAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        public void setFonts(List<FontManager2.FontData> fonts) {
            this.fonts = fonts;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One extra row holds the add-font tile: 4 fonts give 5 rows, with positions 0 to 3
            // being fonts.
            return CollectionUtils.size(fonts) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position has view type 1, the add-font tile; every other position is a
            // font.
            return position == getItemCount() - 1 ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each bind passes the row to ThemeManager with this adapter as the ViewThemer, and
            // the adapter's applyTo handles the font tile tags.
            ThemeManager.getInstance().applyWith(holder.itemView, this);
            if (holder.getItemViewType() == 0) {
                ((FontViewHolder) holder).bind(fonts.get(position), position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new AddFontViewHolder(inflater.inflate(R.layout.layout_input_style_text_font_add_item, parent, false));
            }
            return new FontViewHolder(inflater.inflate(R.layout.layout_input_style_text_font_type_item, parent, false));
        }

        @Override
        public boolean applyTo(Theme theme, Object tag, View view) {
            // Returns true for the three tags it styles and false for any other tag.
            if ("FontTypeBg".equals(tag)) {
                int radius = DensityUtils.dpToPx(getContext(), 10);
                int normalColor = theme.isLightMode() ? 218103808 : 234881023;
                int selectColor = theme.isLightMode() ? 167772160 : 184549375;
                ViewUtils.setBackground(view, SelectorUtils.createSelector(DrawableUtils.createGradient(normalColor, selectColor, radius), DrawableUtils.createGradient(855809535, selectColor, radius), null));
                return true;
            }
            if ("FontType".equals(tag)) {
                if (view instanceof ImageView) {
                    ImageViewCompat.setImageTintList((ImageView) view, SelectorUtils.resolveColor(theme.getHintColor(), theme.getLinkColor()));
                } else if (view instanceof TextView) {
                    ((TextView) view).setTextColor(SelectorUtils.resolveColor(theme.getHintColor(), theme.getLinkColor()));
                }
                return true;
            }
            if ("FontTypeAdd".equals(tag)) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(theme.isLightMode() ? R.drawable.vector_add_font : R.drawable.vector_add_font_w);
                }
                return true;
            }
            return false;
        }

        public void setSelectedIndex(int selectedIndex) {
            int old = FontTypeLayout.this.selectedIndex;
            FontTypeLayout.this.selectedIndex = selectedIndex;
            // Old and new rows are refreshed only when in range, so the -1 of no selection is
            // skipped. The refreshed rows rebind and read the new selectedIndex.
            if (old >= 0 && old < getItemCount()) {
                FontTypeLayout.this.adapter.notifyItemChanged(old);
            }
            if (selectedIndex >= 0 && selectedIndex < getItemCount()) {
                FontTypeLayout.this.adapter.notifyItemChanged(selectedIndex);
            }
        }
    }

    private class AddFontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AddFontViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (activity != null) {
                // The add tile is the last row, so its own position is scrolled into view before
                // the store opens with request code 12001.
                FontTypeLayout.this.scrollToItem(adapter.getItemCount() - 1, true);
                FontStoreActivity.start(activity, 12001);
            }
        }
    }

    private class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private ImageView iconView;
        private int position;
        private FontManager2.FontData font;

        public FontViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.font_type);
            nameView = itemView.findViewById(R.id.font_type_name);
            itemView.setOnClickListener(this);
        }

        public void bind(FontManager2.FontData font, int position) {
            this.font = font;
            this.position = position;
            // Local fonts show their name as text; other fonts show a loaded thumbnail image
            // instead.
            if (font.isLocal()) {
                iconView.setVisibility(GONE);
                nameView.setVisibility(VISIBLE);
                nameView.setText(font.getName());
            } else {
                iconView.setVisibility(VISIBLE);
                nameView.setVisibility(GONE);
                ImageLoader.displayThumb(iconView, font);
            }
            // Selection is derived from the outer selectedIndex at bind time and is not stored in
            // the holder.
            itemView.setSelected(selectedIndex == position);
        }

        @Override
        public void onClick(View v) {
            // Tapping the font that is already selected does nothing, so no duplicate event is
            // posted.
            if (selectedIndex != position) {
                adapter.setSelectedIndex(position);
                scrollToItem(position, true);
                EventBus.getInstance().post(new TitledFlag(font.getName(), false));
            }
        }
    }

    public void onStyleChanged(Theme theme) {
        // Rebinding every row applies the theme styling again through applyTo.
        adapter.notifyDataSetChanged();
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void refreshSelection() {
        // Scrolls without ensureVisible, so the selected font's top is aligned even if the font
        // was already visible.
        scrollToItem(selectedIndex, false);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sets the span count for the new orientation and rebinds all rows.
        setLayoutManager(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public FontTypeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.layout_input_style_text_font_type, this);

        recyclerView = findViewById(R.id.edit_size_recycle);

        // The initial span count comes from the current orientation; later changes arrive in
        // onConfigurationChanged.
        setLayoutManager(ScreenUtils.isLandscape(getResources().getConfiguration()));

        adapter = new FontAdapter();
        recyclerView.setAdapter(adapter);
    }
}
