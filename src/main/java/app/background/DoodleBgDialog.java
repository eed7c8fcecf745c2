/*
 * Shows a tabbed doodle-background picker with one DoodleBgFragment page per DoodleCatalog type. A
 * key in resourceName comes from saved state, the "resourceName" argument or setSelection.
 * DoodleCatalog.findTypeIndex maps that key to the tab opened first, and each tab selection hands
 * the key to its page so the page can mark the matching item. The static defaultTab and selectedBg
 * are shared by all instances. defaultTab is the fallback index for findTypeIndex, and selectedBg
 * backs isSelectedBg.
 */
package app.background;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.richeditorlibrary.entity.DoodleBg;
import com.task.notes.R;

import utils.DensityUtils;
import utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import app.material.DoodleBgFragment;
import app.theme2.DoodleCatalog;
import ui.dialog.ThemedFragment;
import ui.dialog.ThemedListFragment;
import ui.tabs.TabFragmentAdapter;

public class DoodleBgDialog extends ThemedFragment implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String resourceName;
    private TabFragmentAdapter pagerAdapter;
    /**
     * Static, so a value set by setDefaultTab or setSelection carries over to later dialogs; it is
     * the fallback passed to findTypeIndex.
     */
    private static int defaultTab = DoodleCatalog.defaultType;
    private static DoodleBg selectedBg;

    /**
     * Calls equals on the argument, so it must not be null; selectedBg itself may be null.
     */
    public static boolean isSelectedBg(DoodleBg doodleBg) {
        return doodleBg.equals(selectedBg);
    }

    /**
     * The path travels as the "resourceName" argument and is read in createContentView only when
     * saved state supplied no key.
     */
    public static DoodleBgDialog newInstance(String path) {
        DoodleBgDialog doodleBgDialog = new DoodleBgDialog();
        Bundle bundle = new Bundle();
        bundle.putString("resourceName", path);
        doodleBgDialog.setArguments(bundle);
        return doodleBgDialog;
    }

    /**
     * Selecting an already selected tab does not report onTabSelected, so that case calls it
     * directly and the page still receives the key; the listener must already be registered.
     */
    private void selectInitialTab() {
        int index = DoodleCatalog.findTypeIndex(resourceName, defaultTab);
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            if (!tab.isSelected()) {
                tab.select();
            } else {
                onTabSelected(tab);
            }
        }
    }

    public static void setSelectedBg(DoodleBg selectedBg) {
        DoodleBgDialog.selectedBg = selectedBg;
    }

    public static void setDefaultTab(int defaultTab) {
        DoodleBgDialog.defaultTab = defaultTab;
    }

    @Override
    protected float getDimAmount() {
        return 0.0f;
    }

    @Override
    protected boolean isNavigationBarTransparent() {
        return true;
    }

    /**
     * Tab strip plus item rows, each row 100dp with 10dp above and below. At density 2 in
     * portrait: (40 + 200) * 3 + 96 = 816px, and on a 1600px-tall screen the half-height cap of
     * 800 wins.
     */
    @Override
    protected int getContentHeight(Configuration configuration) {
        int top = DensityUtils.dp2px(activity, 48F);
        int margin = DensityUtils.dp2px(activity, 10F);
        int itemHeight = DensityUtils.dp2px(activity, 100F);
        int height = (margin * 2 + itemHeight) * (ScreenUtils.isLandscape(configuration) ? 2 : 3)  + top;
        int max = ScreenUtils.getScreenHeight(activity) / 2;
        return Math.min(height, max);
    }

    @Override
    protected boolean isHideableSheet() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // A non-null bundle means recreation, so the saved key is restored; a fresh open clears
        // the static selectedBg left by an earlier dialog.
        if (bundle != null) {
            resourceName = bundle.getString("resourceName");
        } else {
            selectedBg = null;
        }
        if (resourceName == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                resourceName = arguments.getString("resourceName");
            }
        }
        View inflate = inflater.inflate(R.layout.dialog_doodle_bg, viewGroup, false);
        inflate.findViewById(R.id.confirm).setOnClickListener(v -> dismiss());
        // Titles and pages are appended in the same loop, so tab i labels page i.
        List<String> titleList = new ArrayList<>(DoodleCatalog.typeNames.length);
        List<ThemedListFragment> fragments = new ArrayList<>(titleList.size());
        for (int text : DoodleCatalog.typeNames) {
            titleList.add(getString(text));
            fragments.add(DoodleBgFragment.newInstance(text));
        }
        viewPager = inflate.findViewById(R.id.viewPager);
        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager(), fragments, titleList);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = inflate.findViewById(R.id.tab_layout);
        tabLayout.setTabIndicatorFullWidth(false);
        tabLayout.setupWithViewPager(viewPager);

        // After a post, each tab stops reacting to long press and, on API 26 and above, shows no
        // tooltip.
        tabLayout.post(() -> {
            for (int i = 0; i < titleList.size(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.view.setLongClickable(false);
                    if (Build.VERSION.SDK_INT >= 26) {
                        tab.view.setTooltipText(null);
                    }
                }
            }
        });
        // Registered before selectInitialTab so the initial selection reaches onTabSelected.
        tabLayout.addOnTabSelectedListener(this);
        selectInitialTab();
        return inflate;
    }

    @Override
    protected boolean isThemeApplied() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme_bg);
    }

    @Override
    public void onDestroyView() {
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only the key is saved; defaultTab and selectedBg are static and stay outside the bundle.
        bundle.putString("resourceName", resourceName);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A null result or a page that is not a DoodleBgFragment is skipped.
        Fragment fragment = getFragmentAt(tab.getPosition());
        if (fragment instanceof DoodleBgFragment) {
            ((DoodleBgFragment) fragment).selectBgByKey(resourceName);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * Prefers the page the child FragmentManager holds under the adapter's tag, such as one
     * restored after recreation, else asks the adapter; any exception, including one before the
     * view exists, is logged and yields null.
     */
    public Fragment getFragmentAt(int position) {
        try {
            FragmentManager childFragmentManager = getChildFragmentManager();
            Fragment fragment = childFragmentManager.findFragmentByTag(pagerAdapter.buildItemTag(viewPager.getId(), position));
            if (fragment == null) {
                return pagerAdapter.getItem(position);
            }
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the key and fallback tab and clears selectedBg; tabs are not reselected until
     * selectInitialTab runs in the next createContentView.
     */
    public void setSelection(String key, int type){
        resourceName = key;
        defaultTab = type;
        selectedBg = null;
    }
}
