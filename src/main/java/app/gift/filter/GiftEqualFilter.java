/*
 * Returns the first gift in the list that equals the stored entity by GiftEntity.equals, or null
 * when none does.
 */
package app.gift.filter;

import com.prisario.appwall.GiftEntity;

import java.util.List;

public class GiftEqualFilter implements GiftFilter<GiftEntity> {
    private GiftEntity entity;

    public GiftEqualFilter(GiftEntity entity) {
        this.entity = entity;
    }

    @Override
    public GiftEntity filter(List<GiftEntity> gifts) {
        for (GiftEntity gift : gifts) {
            if (gift.equals(entity)) {
                return gift;
            }
        }
        return null;
    }
}
