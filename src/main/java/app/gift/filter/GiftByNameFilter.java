/*
 * Finds the gift whose primary key equals the given name, scanning the list in order and flagging
 * the match. If a secondary-key match comes first, the scan ends and null is returned, so later
 * primary matches are never reached. A null name also yields null.
 */
package app.gift.filter;

import com.prisario.appwall.GiftEntity;

import java.util.List;

public class GiftByNameFilter implements GiftFilter<GiftEntity> {
    private String fileName;

    public GiftByNameFilter(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public GiftEntity filter(List<GiftEntity> gifts) {
        if (fileName != null) {
            for (GiftEntity gift : gifts) {
                if (fileName.equals(gift.getPrimaryKey())) {
                    gift.setPrimaryMatched(true);
                    return gift;
                } else if (fileName.equals(gift.getSecondaryKey())) {
                    // a secondary match is only marked, not returned
                    gift.setSecondaryMatched(true);
                    break;
                }
            }
        }
        return null;
    }
}
