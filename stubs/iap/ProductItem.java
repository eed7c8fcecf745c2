// Stands in for the maker's in-house billing SDK's product entry, not served here.
package iap;

import java.util.Objects;

/** A product the app sells: its Play id and type ("subs" or "inapp"). */
public class ProductItem {
    private final String type;
    private final String id;
    private final boolean consumable;

    private ProductItem(String type, String id, boolean consumable) {
        this.type = type;
        this.id = id;
        this.consumable = consumable;
    }

    public static ProductItem create(String type, String id) {
        return new ProductItem(type, id, false);
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    /** Whether a purchase of it is consumed (bought again and again); the app's products are not. */
    public boolean isActive() {
        return consumable;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProductItem && ((ProductItem) o).id.equals(id) && ((ProductItem) o).type.equals(type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }

    @Override
    public String toString() {
        return type + ":" + id;
    }
}
