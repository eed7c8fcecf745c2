/*
 * Holds the registered product list and one PurchaseRecord per product id, combining price data
 * from product details with purchase states. It tells ProductListener subscribers of detail and
 * state changes: code 1 when details change and code 2 when a state changes. Whether a product was
 * purchased is also saved in preferences, so a new record starts at state 3 for a product saved as
 * purchased and at -1 otherwise. Reading a record while details are more than four hours old posts
 * the Callback's onComplete to the main thread.
 */
package app.billing;

import android.os.SystemClock;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.common.CollectionUtils;
import app.util.Logger2;
import app.executor.MainThreadHandler;
import app.util.ResultCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import iap.ProductItem;
import iap.ProductListener;
import iap.PurchaseRecord;
import app.prefs.PreferenceStore;

public class ProductStateStore {
    /**
     * Records by product id, filled by addProducts and lazily by getProductState, including for
     * ids that were never registered.
     */
    private final Map<String, PurchaseRecord> productStates = new HashMap<>();
    private final List<ProductItem> products;
    private final PreferenceStore preferences;
    /**
     * Elapsed-realtime of the last details update; it is set at construction, so reads in the
     * first four hours never count as stale.
     */
    private long lastRefreshTime;
    private final ResultCallbacks<ProductListener> listenerNotifier;
    private final Callback billingManager;

    public interface Callback {
        void onComplete();
    }

    public ProductStateStore(ResultCallbacks<ProductListener> listenerNotifier, Callback billingManager) {
        this.listenerNotifier = listenerNotifier;
        this.billingManager = billingManager;
        this.products = new ArrayList<>();
        this.preferences = new PreferenceStore("billing_preference");
        this.lastRefreshTime = SystemClock.elapsedRealtime();
    }

    /**
     * Posts again on every record read while stale, until a details update resets lastRefreshTime.
     */
    private void refreshIfStale() {
        // 4 hours since the last details update
        if (SystemClock.elapsedRealtime() - lastRefreshTime > 14400000L) {
            MainThreadHandler.getHandler().post(billingManager::onComplete);
        }
    }

    private void savePurchaseState(String productId, boolean purchased) {
        // Stored under the product id plus a suffix, so the flag survives the process and seeds
        // new records.
        preferences.putBoolean(productId + "_purchased", purchased);
    }

    /**
     * Returns the record for productId, creating it on first use from the registered item, or from
     * a new one-time item when none is registered. A new record starts at 3 if saved as purchased
     * and -1 otherwise.
     */
    public PurchaseRecord getProductState(String productId) {
        PurchaseRecord record = productStates.get(productId);
        if (record == null) {
            ProductItem product = CollectionUtils.find(products, item -> item.getId().equals(productId));
            if (product == null) {
                product = ProductItem.create("inapp", productId);
            }
            int initialState = wasPurchased(productId) ? 3 : -1;
            record = new PurchaseRecord(product, initialState);
            productStates.put(productId, record);
        }
        refreshIfStale();
        return record;
    }

    public List<ProductItem> getProducts() {
        return products;
    }

    /**
     * Goes by the registered item's active flag rather than the record state; an id that is not
     * registered gives false.
     */
    public boolean isPurchased(String productId) {
        for (ProductItem record : products) {
            if (record.getId().equals(productId)) {
                return record.isActive();
            }
        }
        return false;
    }

    public boolean hasProduct(String productId) {
        for (ProductItem record : products) {
            if (record.getId().equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list gives true.
     */
    public boolean hasAllProducts(List<String> productIds) {
        for (String productId : productIds) {
            if (!hasProduct(productId)) {
                return false;
            }
        }
        return true;
    }

    public boolean wasPurchased(String productId) {
        return preferences.getBoolean(productId + "_purchased", false);
    }

    /**
     * True if any registered product has a saved purchase flag or a record that reports itself
     * purchased; a product with no record yet is judged by the saved flag alone.
     */
    public boolean hasAnyPurchase() {
        for (ProductItem record : products) {
            if (wasPurchased(record.getId())) {
                return true;
            }
            PurchaseRecord state = productStates.get(record.getId());
            if (state != null && state.isPurchased()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasProducts() {
        return !products.isEmpty();
    }

    public void logState(String method) {
        if (Logger2.enabled) {
            Log.e("BillingManager", method + ":" + productStates.values());
        }
    }

    /**
     * Only records still at their initial -1 move to 0, each with a code 2 notification; records
     * that already hold a state are left alone.
     */
    protected void notifyPurchaseFailed() {
        logState("onPurchaseFailed");
        for (ProductItem item : products) {
            PurchaseRecord record = getProductState(item.getId());
            if (record.getState() == -1) {
                record.setState(0);
                listenerNotifier.dispatch(listener -> listener.onProductUpdated(2, record));
            }
        }
    }

    /**
     * Applies one details response of the given type. lastRefreshTime is reset even if nothing
     * changes, and a product whose details equal the stored ones is skipped without notifying.
     */
    public void updateProductDetails(String productType, List<ProductDetails> productDetailsList) {
        lastRefreshTime = SystemClock.elapsedRealtime();
        for (ProductDetails details : productDetailsList) {
            PurchaseRecord record = getProductState(details.getProductId());
            if (!details.equals(record.getProductDetails())) {
                record.setProductDetails(details);
                record.setTitle(details.getTitle());
                record.setDescription(details.getDescription());
                if ("subs".equals(productType)) {
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = details.getSubscriptionOfferDetails();
                    if (subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty()) {
                        // Uses the first subscription offer
                        ProductDetails.SubscriptionOfferDetails offer = subscriptionOfferDetails.get(0);
                        record.setOfferToken(offer.getOfferToken());
                        
                        List<ProductDetails.PricingPhase> pricingPhases = offer.getPricingPhases().getPricingPhaseList();
                        // With no pricing phases the rest of this product is skipped, the
                        // notification below included, although its details and offer token are
                        // already stored.
                        if (pricingPhases.isEmpty()) {
                            continue;
                        }
                        
                        // With an offer id and at least two phases, the cheaper of the first two
                        // phases gives the current price and the dearer gives the original price,
                        // period and recurrence. Example: phases at 0 and 9,990,000 micros give
                        // priceMicros 0 with the first phase's formatted price and
                        // originalPriceMicros 9,990,000; phases at 9,990,000 and 4,990,000 are
                        // swapped first.
                        if (offer.getOfferId() != null && pricingPhases.size() > 1) {
                            ProductDetails.PricingPhase shortestPhase = pricingPhases.get(0);
                            ProductDetails.PricingPhase longestPhase = pricingPhases.get(1);
                            
                            if (shortestPhase.getPriceAmountMicros() > longestPhase.getPriceAmountMicros()) {
                                ProductDetails.PricingPhase temp = shortestPhase;
                                shortestPhase = longestPhase;
                                longestPhase = temp;
                            }
                            
                            // priceMicros should be the smallest priced phase
                            record.setPriceMicros(shortestPhase.getPriceAmountMicros());
                            record.setPriceCurrencyCode(shortestPhase.getPriceCurrencyCode());
                            // The formatted price is set only for a free phase; otherwise the
                            // earlier value stays.
                            if (shortestPhase.getPriceAmountMicros() == 0L) {
                                record.setFormattedPrice(shortestPhase.getFormattedPrice());
                            }
                            record.setOriginalFormattedPrice(longestPhase.getFormattedPrice());
                            record.setBillingPeriod(longestPhase.getBillingPeriod());
                            record.setRecurrenceMode(longestPhase.getRecurrenceMode());
                            record.setOriginalPriceMicros(longestPhase.getPriceAmountMicros());
                            record.setOriginalPriceCurrencyCode(longestPhase.getPriceCurrencyCode());
                        } else {
                            // With one phase, or with no offer id, the first phase supplies both
                            // the current and the original price, and formattedPrice is not set.
                            ProductDetails.PricingPhase pricingPhase = pricingPhases.get(0);
                            record.setPriceMicros(pricingPhase.getPriceAmountMicros());
                            record.setOriginalFormattedPrice(pricingPhase.getFormattedPrice());
                            record.setBillingPeriod(pricingPhase.getBillingPeriod());
                            record.setPriceCurrencyCode(pricingPhase.getPriceCurrencyCode());
                            record.setRecurrenceMode(pricingPhase.getRecurrenceMode());
                            record.setOriginalPriceMicros(pricingPhase.getPriceAmountMicros());
                            record.setOriginalPriceCurrencyCode(pricingPhase.getPriceCurrencyCode());
                        }
                    }
                } else if ("inapp".equals(productType)) {
                    // A one-time product has a single offer, so its current and original price are
                    // the same; formattedPrice is not set here either.
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetail = details.getOneTimePurchaseOfferDetails();
                    if (oneTimePurchaseOfferDetail != null) {
                        record.setPriceMicros(oneTimePurchaseOfferDetail.getPriceAmountMicros());
                        record.setOriginalFormattedPrice(oneTimePurchaseOfferDetail.getFormattedPrice());
                        record.setPriceCurrencyCode(oneTimePurchaseOfferDetail.getPriceCurrencyCode());
                        record.setOriginalPriceMicros(oneTimePurchaseOfferDetail.getPriceAmountMicros());
                        record.setOriginalPriceCurrencyCode(oneTimePurchaseOfferDetail.getPriceCurrencyCode());
                    }
                }
                logState("setProductDetails");
                listenerNotifier.dispatch(listener -> listener.onProductUpdated(1, record));
            }
        }
    }

    /**
     * Registers items not already in the list, by equals, each with a fresh record that replaces
     * any record getProductState made earlier for the same id. Returns whether anything was added.
     */
    public boolean addProducts(List<ProductItem> items) {
        int originalCount = products.size();
        for (ProductItem item : items) {
            if (!products.contains(item)) {
                products.add(item);
                int initialState = wasPurchased(item.getId()) ? 3 : -1;
                productStates.put(item.getId(), new PurchaseRecord(item, initialState));
            }
        }
        return originalCount != products.size();
    }

    /**
     * Gives every product in the purchase the same state and the purchase's token.
     */
    public void setPurchaseStateForAll(Purchase purchase, int state) {
        for (String productId : purchase.getProducts()) {
            setPurchaseState(productId, state, purchase.getPurchaseToken());
        }
    }

    /**
     * Does nothing when the state is unchanged, so a new token alone is not stored. On a change
     * the token is replaced, possibly with null, the saved purchase flag is rewritten only if it
     * differs, and listeners get code 2.
     */
    public void setPurchaseState(String productId, int state, String token) {
        PurchaseRecord record = getProductState(productId);
        if (record.getState() != state) {
            record.setState(state);
            record.setPurchaseToken(token);
            boolean isPurchased = record.isPurchased();
            if (wasPurchased(productId) != isPurchased) {
                savePurchaseState(productId, isPurchased);
            }
            logState("setPurchaseState");
            listenerNotifier.dispatch(listener -> listener.onProductUpdated(2, record));
        }
    }

    /**
     * Does for the older SkuDetails type what updateProductDetails does, taking every price field,
     * including the formatted price, straight from the details.
     */
    public void updateSkuDetails(List<SkuDetails> skuDetailsList) {
        lastRefreshTime = SystemClock.elapsedRealtime();
        for (SkuDetails details : skuDetailsList) {
            PurchaseRecord record = getProductState(details.getSku());
            if (!details.equals(record.getSkuDetails())) {
                record.setSkuDetails(details);
                record.setTitle(details.getTitle());
                record.setDescription(details.getDescription());
                record.setPriceMicros(details.getPriceAmountMicros());
                record.setPriceCurrencyCode(details.getPriceCurrencyCode());
                record.setOriginalPriceCurrencyCode(details.getPriceCurrencyCode());
                record.setOriginalPriceMicros(details.getOriginalPriceAmountMicros());
                record.setOriginalFormattedPrice(details.getOriginalPrice());
                record.setBillingPeriod(details.getSubscriptionPeriod());
                record.setFormattedPrice(details.getPrice());
                logState("setSkuDetails");
                listenerNotifier.dispatch(listener -> listener.onProductUpdated(1, record));
            }
        }
    }
}
