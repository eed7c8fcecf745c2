// Stands in for the maker's in-house billing SDK's per-product state, not served here.
package iap;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.util.Currency;

/**
 * What is known of one product: its Play details and prices, and its purchase state: -1 not yet
 * known, 0 the query failed, 1 not bought, 2 pending, 3 bought, 4 bought and acknowledged.
 */
public class PurchaseRecord {
    private final ProductItem product;
    private int state;
    private String purchaseToken;
    private ProductDetails productDetails;
    private SkuDetails skuDetails;
    private String offerToken;
    private String title;
    private String description;
    private long priceMicros;
    private String priceCurrencyCode;
    private String formattedPrice;
    private long originalPriceMicros;
    private String originalPriceCurrencyCode;
    private String originalFormattedPrice;
    private String billingPeriod;
    private int recurrenceMode;

    public PurchaseRecord(ProductItem product, int state) {
        this.product = product;
        this.state = state;
    }

    public String getProductId() {
        return product.getId();
    }

    public String getProductType() {
        return product.getType();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isPurchased() {
        return state == 3 || state == 4;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(long priceMicros) {
        this.priceMicros = priceMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    /** The symbol of the price's currency, e.g. "$" for USD; null before a price is known. */
    public String getCurrencySymbol() {
        return priceCurrencyCode == null ? null : Currency.getInstance(priceCurrencyCode).getSymbol();
    }

    /** The price to show: the formatted price when one was given, else the base price. */
    public String getPrice() {
        return formattedPrice != null ? formattedPrice : originalFormattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public void setOriginalPriceMicros(long originalPriceMicros) {
        this.originalPriceMicros = originalPriceMicros;
    }

    public void setOriginalPriceCurrencyCode(String originalPriceCurrencyCode) {
        this.originalPriceCurrencyCode = originalPriceCurrencyCode;
    }

    public void setOriginalFormattedPrice(String originalFormattedPrice) {
        this.originalFormattedPrice = originalFormattedPrice;
    }

    public void setBillingPeriod(String billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    public void setRecurrenceMode(int recurrenceMode) {
        this.recurrenceMode = recurrenceMode;
    }

    @Override
    public String toString() {
        return product + " state=" + state + " price=" + getPrice() + " " + priceCurrencyCode + " period=" + billingPeriod;
    }
}
