// Stands in for the maker's in-house app-wall SDK's gift store, not served here: keeps nothing beyond the entry in memory.
package store;

import com.prisario.appwall.GiftEntity;

public class GiftStore {
    private static final GiftStore instance = new GiftStore();

    public static GiftStore getInstance() {
        return instance;
    }

    /**
     * The entry already holds its new click count; there is no stored gift list to write it to.
     */
    public void save(GiftEntity gift, GiftStoreCallback callback) {
    }
}
