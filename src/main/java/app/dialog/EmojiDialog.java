/*
 * Shows emoji in a themed fragment as a ViewPager with one page per entry in EmojiCatalog.typeIds,
 * linked to a TabLayout whose tabs take the catalog thumbnail icons. createContentView builds the
 * pager and tabs, then applies the current theme to the divider and tab ripple; applyTo styles
 * other views by tag. The content height is derived from the screen width for four columns and
 * three rows, and is capped in landscape.
 */
package app.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.task.notes.R;

import utils.DensityUtils;
import utils.ScreenUtils;

import ui.dialog.ThemedFragment;

import pager.RecyclingPagerAdapter;

import input.EmojiPageHolder;

import app.event.Theme;
import app.event.ThemeManager;

import app.theme2.EmojiCatalog;

public class EmojiDialog extends ThemedFragment {
    private TabLayout tabLayout;
    private View divider;

    public static EmojiDialog newInstance() {
        return new EmojiDialog();
    }

    /**
     * Reads divider and tabLayout, so it may run only after createContentView has assigned them.
     */
    public void applyTheme(Theme theme) {
        divider.setBackgroundColor(theme.isLightMode() ? 0x1A000000 : 0x1AFFFFFF);
        tabLayout.setTabRippleColor(ColorStateList.valueOf(theme.isLightMode() ? 0xa000000 : 0xAffffff));
    }

    @Override
    public boolean applyTo(Theme theme, Object tag, View view) {
        if ("shadowDivider".equals(tag)) {
            view.setBackgroundColor(theme.isLightBackground() ? 0x0D000000 : 0x0DFFFFFF);
            return true;
        } else if ("TabLayout".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;
                tabLayout.setSelectedTabIndicatorColor(theme.getLinkColor());
                tabLayout.setTabTextColors(theme.isLightBackground() ? 0xFF000000 : 0xFFFFFFFF, theme.getLinkColor());
                tabLayout.setTabRippleColor(ColorStateList.valueOf(theme.isLightTheme() ? 0x0A000000 : 0x0AFFFFFF));
            }
            return true;
        }
        return super.applyTo(theme, tag, view);
    }

    @Override
    protected int getContentHeight(Configuration configuration) {
        int width = ScreenUtils.getScreenWidth(activity);
        int rowSpacing = DensityUtils.dp2px(activity, 8f);
        // The width minus five spacings is split over four columns. For example, 1080 px with a
        // spacing of 24 px gives (1080 - 120) / 4 = 240.
        int viewWidth = (width - rowSpacing * 5) / 4; // always 4 columns
        // Four spacings plus three rows of column width, plus 56dp. Continuing the example with
        // 56dp as 168 px: 96 + 720 + 168 = 984.
        int height = rowSpacing * 4 + viewWidth * 3 + DensityUtils.dp2px(activity, 56f);
        // In landscape the height is capped at half the screen width. A width of 2000 px gives
        // cells of 470 px and a height of 1674, which is cut to 1000.
        if (ScreenUtils.isLandscape(configuration)) {
            int halfHeight = width / 2;
            if (height > halfHeight) {
                return halfHeight;
            }
        }
        return height;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_emoji, group, false);
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(activity);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = view.findViewById(R.id.tab_layout);
        // setupWithViewPager creates the tabs from the adapter's pages, so it must come before the
        // icons are set.
        tabLayout.setupWithViewPager(viewPager);
        // Icons are set in a posted runnable. The null check skips indexes past the last tab when
        // tabIcons is longer than the page count.
        tabLayout.post(() -> {
            for (int i = 0; i < tabIcons.length; i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setIcon(tabIcons[i]);
                }
            }
        });
        divider = view.findViewById(R.id.view_line);
        applyTheme(ThemeManager.getInstance().getTheme());
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's own title area.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme_bg);
    }

    /**
     * typeIds sets the page count and thumbResIds supplies the tab icons, matched by index.
     */
    public static final int[] emojiIcons = EmojiCatalog.typeIds;
    private final static int[] tabIcons = EmojiCatalog.thumbResIds;

    private static class EmojiPagerAdapter extends RecyclingPagerAdapter {
        private Context context;
        private LayoutInflater inflater;

        public EmojiPagerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return emojiIcons.length;
        }

        @Override
        public boolean isItemChanged(PageHolder holder) {
            return false;
        }

        /**
         * Each bound page loads its own emoji through loadData. createItem only ever makes
         * EmojiPageHolder, so the cast holds.
         */
        @Override
        public void bindItem(PageHolder holder) {
            ((EmojiPageHolder) holder).loadData();
        }

        @Override
        public PageHolder createItem(ViewGroup container, int position) {
            // position is not used; every page inflates the same layout.
            return new EmojiPageHolder(context, inflater.inflate(R.layout.layout_input_style_emoji_page, container, false));
        }
    }
}
