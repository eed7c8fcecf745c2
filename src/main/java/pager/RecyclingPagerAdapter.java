/*
 * Reuses page holders across ViewPager pages: destroyed pages move from an active list to a
 * recycled list, and instantiateItem takes a recycled holder before asking createItem for a new
 * one. Subclasses supply createItem, bindItem and isItemChanged. bindItem runs on every
 * instantiation, for new and reused holders alike, after the holder's position is set.
 */
package pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * Holders taken out of the container and waiting for reuse; each keeps its view and its last
     * position until it is instantiated again.
     */
    private final List<PageHolder> recycledPages = new LinkedList<>();

    private final List<PageHolder> activePages = new LinkedList<>();

    public abstract void bindItem(PageHolder holder);
    public abstract PageHolder createItem(ViewGroup container, int position);
    public abstract boolean isItemChanged(PageHolder holder);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageHolder holder = (PageHolder) object;
        container.removeView(holder.view);
        activePages.remove(holder);
        recycledPages.add(holder);
    }

    @Override
    public int getItemPosition(Object object)
    {
        int result;
        if (getCount() == 0)
        {
            result = POSITION_NONE;
        }
        else
        {
            PageHolder holder = (PageHolder) object;
            if (holder.getPosition() >= getCount())
            {
                result = POSITION_NONE;
            }
            else
            {
                // Holders whose entry changed (isItemChanged returns true) are reported as
                // POSITION_NONE, so the pager destroys and recreates them.
                result = isItemChanged(holder) ? POSITION_NONE : POSITION_UNCHANGED;
            }
        }
        return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageHolder holder = null;
        if (recycledPages.isEmpty()) {
            holder = createItem(container, position);
        } else {
            holder = recycledPages.remove(0);
        }
        // The position is set before bindItem, so subclasses can read it through getPosition;
        // otherwise a reused holder would still report its previous page.
        holder.position = position;
        bindItem(holder);
        container.addView(holder.view);
        activePages.add(holder);
        return holder;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((PageHolder) object).view;
    }

    public static class PageHolder {
        private int position;
        public View view;

        public PageHolder(View view) {
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }
}
