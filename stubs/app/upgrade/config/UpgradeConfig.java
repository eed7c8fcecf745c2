// Stands in for the maker's in-house upgrade-page SDK's settings, not served here.
package app.upgrade.config;

public class UpgradeConfig {
    private String product;

    public UpgradeConfig setProduct(String product) {
        this.product = product;
        return this;
    }

    public String getProduct() {
        return product;
    }
}
