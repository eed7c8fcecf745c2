/*
 * Collects the gifts that a given entity can still unlock, and returns an empty list when the
 * entity is null.
 */
package app.gift.filter;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

public class UnlockableGiftFilter implements GiftFilter<List<GiftEntity>> {
    private GiftEntity entity;
    private boolean higherLevel;

    public UnlockableGiftFilter(GiftEntity entity, boolean isHighLevel) {
        this.entity = entity;
        this.higherLevel = isHighLevel;
    }

    @Override
    public List<GiftEntity> filter(List<GiftEntity> gifts) {
        // gifts not installed, not excluded, with a secondary key and at least the required level
        List<GiftEntity> lockList = new ArrayList<>();
        if (entity != null) {
            // With higherLevel false the bar is one above the entity's level, so at level 2 only
            // gifts of level 3 or higher pass; with true, level 2 passes as well.
            int level = higherLevel ? entity.getLevel() : entity.getLevel() + 1;
            for (GiftEntity gift : gifts) {
                if (!gift.isInstalled() && gift.getLevel() >= level && gift.getSecondaryKey() != null && !gift.isExcluded()) {
                    lockList.add(gift);
                }
            }
        }
        return lockList;
    }
}
