// Stands in for the maker's in-house app-wall SDK's loaded gift list, not served here: loads always bring an empty one.
package giftmodel;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

public class GiftCollection {
    private final List<GiftEntity> gifts = new ArrayList<>();

    public List<GiftEntity> getGifts() {
        return gifts;
    }

    public int getCount() {
        return gifts.size();
    }

    public boolean isEmpty() {
        return gifts.isEmpty();
    }

    public void clear() {
        gifts.clear();
    }

    public void copyFrom(GiftCollection other) {
        gifts.clear();
        gifts.addAll(other.gifts);
    }

    /**
     * The stand-in's lists come ready: nothing to sort or check after a load.
     */
    public void prepare() {
    }

    /**
     * Returns true when a gift of that package changed its installed flag.
     */
    public boolean updateInstallState(String packageName, boolean installed) {
        boolean changed = false;
        for (GiftEntity gift : gifts) {
            if (packageName != null && packageName.equals(gift.getPackageName()) && gift.isInstalled() != installed) {
                gift.setInstalled(installed);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public String toString() {
        return "GiftCollection{count=" + gifts.size() + "}";
    }
}
