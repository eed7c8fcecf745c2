/*
 * Selects from a gift list, returning one match or a sub-list.
 */
package app.gift.filter;

import com.prisario.appwall.GiftEntity;

import java.util.List;

public interface GiftFilter<T> {
    T filter(List<GiftEntity> gifts);
}
