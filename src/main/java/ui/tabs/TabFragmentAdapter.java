/*
 * Pager adapter over a fixed list of ThemedListFragment pages with optional titles. Positions
 * index both lists directly, and a null fragment list counts as zero pages. Returning
 * POSITION_NONE makes the pager treat every item as changed when it is notified.
 */
package ui.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ui.dialog.ThemedListFragment;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {
    private List<ThemedListFragment> fragments;
    private List<String> titles;

    public TabFragmentAdapter(FragmentManager fm, List<ThemedListFragment> fragments, List<String> titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }


    /**
     * Builds a tag of the form android:switcher:<viewId>:<id>. For example, view 7 and id 2 give
     * android:switcher:7:2, the format FragmentPagerAdapter uses for the fragments it adds.
     */
    public static String makeTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null titles give no page title; a non-null list must have an entry for every position.
        if (titles != null) {
            return titles.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    /**
     * getItemId is not overridden here, so it returns the position; position 1 in view 7 gives
     * android:switcher:7:1.
     */
    public String buildItemTag(int viewId, int position) {
        return makeTag(viewId, getItemId(position));
    }
}
