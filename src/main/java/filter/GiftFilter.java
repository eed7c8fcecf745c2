package filter;

import com.prisario.appwall.GiftEntity;

import java.util.List;

/**
 * Picks the gift to offer: the first one that is not installed and not excluded, or null. With
 * posterRequired only gifts with a poster count, as a shown gift is drawn from its poster.
 */
public class GiftFilter implements app.gift.filter.GiftFilter<GiftEntity> {
    private final boolean posterRequired;

    public GiftFilter(boolean posterRequired) {
        this.posterRequired = posterRequired;
    }

    @Override
    public GiftEntity filter(List<GiftEntity> gifts) {
        for (GiftEntity gift : gifts) {
            if (!gift.isInstalled() && !gift.isExcluded() && (!posterRequired || gift.getPosterUrl() != null)) {
                return gift;
            }
        }
        return null;
    }
}
