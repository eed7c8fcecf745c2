/*
 * Builds the emoji input panel: a ViewPager with one page per emoji catalog type, and a TabLayout
 * bound to it whose tabs get the catalog's thumbnail icons. Pages come from a recycling adapter
 * that inflates a page layout for each page and calls loadData on its EmojiPageHolder when the
 * page is bound.
 */
package net.calrorex.notes.view.inputstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.task.notes.R;

import input.EmojiPageHolder;

import pager.RecyclingPagerAdapter;

import app.theme2.EmojiCatalog;

public class EmojiLayout extends LinearLayout {
    public static final int[] emojiPages = EmojiCatalog.typeIds;
    private static final int[] tabIcons = EmojiCatalog.thumbResIds;

    private TabLayout tabLayout;
    private View divider;

    public EmojiLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.layout_input_style_emoji, this);

        ViewPager pager = findViewById(R.id.viewPager);
        pager.setAdapter(new EmojiPagerAdapter(context));

        tabLayout = findViewById(R.id.emoji_tab_layout);
        tabLayout.setupWithViewPager(pager);
        // Icons are set in a posted task that runs after setupWithViewPager has built the tabs.
        // The null check skips any icon that has no tab at its index.
        tabLayout.post(()->{
            for (int i = 0; i < tabIcons.length; i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) tab.setIcon(tabIcons[i]);
            }
        });

        divider = findViewById(R.id.view_line);
    }

    private static class EmojiPagerAdapter extends RecyclingPagerAdapter {
        private Context context;

        private LayoutInflater inflater;

        public EmojiPagerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isItemChanged(PageHolder view) {
            return false;
        }

        /**
         * createItem only ever returns an EmojiPageHolder, so this cast holds.
         */
        @Override
        public void bindItem(PageHolder holder) {
            ((EmojiPageHolder) holder).loadData();
        }

        @Override
        public PageHolder createItem(ViewGroup parent, int position) {
            // position is unused here. Each page is inflated from the same layout without being
            // attached to the parent, and the holder is filled later in bindItem.
            View itemView = inflater.inflate(R.layout.layout_input_style_emoji_page, parent, false);
            return new EmojiPageHolder(context, itemView);
        }

        @Override
        public int getCount() {
            // The page count comes from typeIds, while the tab icons come from thumbResIds and are
            // matched to tabs by index.
            return emojiPages.length;
        }
    }


}
