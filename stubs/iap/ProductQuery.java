// Stands in for the maker's in-house billing SDK's product list builder, not served here.
package iap;

import java.util.ArrayList;
import java.util.List;

public class ProductQuery {
    private final List<ProductItem> products = new ArrayList<>();

    public static ProductQuery builder() {
        return new ProductQuery();
    }

    public ProductQuery add(String type, String productId) {
        products.add(ProductItem.create(type, productId));
        return this;
    }

    public List<ProductItem> getProducts() {
        return products;
    }
}
