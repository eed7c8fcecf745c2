// Stands in for the maker's in-house billing SDK's product-change listener, not served here.
package iap;

public interface ProductListener {
    /** change is 1 when the product's details changed, 2 when its purchase state changed, 3 for a first report. */
    void onProductUpdated(int change, PurchaseRecord record);
}
