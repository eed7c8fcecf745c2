package app.billing;

import android.os.SystemClock;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import common.CollectionUtils;
import common.Logger;
import common.MainHandler;
import common.ResultCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import iap.ProductItem;
import iap.ProductListener;
import iap.PurchaseRecord;
import prefs.PreferenceStore;

public class ProductStateStore {
    private final Map<String, PurchaseRecord> productStates = new HashMap<>();
    private final List<ProductItem> products;
    private final PreferenceStore preferences;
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

    private void refreshIfStale() {
        // 4 hours since the last details update
        if (SystemClock.elapsedRealtime() - lastRefreshTime > 14400000L) {
            MainHandler.getHandler().post(billingManager::onComplete);
        }
    }

    private void savePurchaseState(String productId, boolean purchased) {
        preferences.putBoolean(productId + "_purchased", purchased);
    }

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
        if (Logger.enabled) {
            Log.e("BillingManager", method + ":" + productStates.values());
        }
    }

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

    public void updateProductDetails(String productType, List<ProductDetails> productDetailsList) {
        lastRefreshTime = SystemClock.elapsedRealtime();
        for (ProductDetails details : productDetailsList) {
            PurchaseRecord record = getProductState(details.d());
            if (!details.equals(record.getProductDetails())) {
                record.setProductDetails(details);
                record.setTitle(details.b());
                record.setDescription(details.a());
                if ("subs".equals(productType)) {
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = details.getSubscriptionOfferDetails();
                    if (subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty()) {
                        // Uses the first subscription offer
                        ProductDetails.SubscriptionOfferDetails offer = subscriptionOfferDetails.get(0);
                        record.setOfferToken(offer.b());
                        
                        List<ProductDetails.PricingPhase> pricingPhases = offer.getPricingPhases().getPricingPhaseList();
                        if (pricingPhases.isEmpty()) {
                            continue;
                        }
                        
                        if (offer.a() != null && pricingPhases.size() > 1) {
                            ProductDetails.PricingPhase shortestPhase = pricingPhases.get(0);
                            ProductDetails.PricingPhase longestPhase = pricingPhases.get(1);
                            
                            if (shortestPhase.getPriceAmountMicros() > longestPhase.getPriceAmountMicros()) {
                                ProductDetails.PricingPhase temp = shortestPhase;
                                shortestPhase = longestPhase;
                                longestPhase = temp;
                            }
                            
                            // priceMicros should be the smallest priced phase
                            record.setPriceMicros(shortestPhase.getPriceAmountMicros());
                            record.setPriceCurrencyCode(shortestPhase.b());
                            if (shortestPhase.getPriceAmountMicros() == 0L) {
                                record.setFormattedPrice(shortestPhase.a());
                            }
                            record.setOriginalFormattedPrice(longestPhase.a());
                            record.setBillingPeriod(longestPhase.d());
                            record.setRecurrenceMode(longestPhase.e());
                            record.setOriginalPriceMicros(longestPhase.getPriceAmountMicros());
                            record.setOriginalPriceCurrencyCode(longestPhase.b());
                        } else {
                            ProductDetails.PricingPhase pricingPhase = pricingPhases.get(0);
                            record.setPriceMicros(pricingPhase.getPriceAmountMicros());
                            record.setOriginalFormattedPrice(pricingPhase.a());
                            record.setBillingPeriod(pricingPhase.d());
                            record.setPriceCurrencyCode(pricingPhase.b());
                            record.setRecurrenceMode(pricingPhase.e());
                            record.setOriginalPriceMicros(pricingPhase.getPriceAmountMicros());
                            record.setOriginalPriceCurrencyCode(pricingPhase.b());
                        }
                    }
                } else if ("inapp".equals(productType)) {
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetail = details.getOneTimePurchaseOfferDetails();
                    if (oneTimePurchaseOfferDetail != null) {
                        record.setPriceMicros(oneTimePurchaseOfferDetail.getPriceAmountMicros());
                        record.setBillingPeriod(oneTimePurchaseOfferDetail.c());
                        record.setPriceCurrencyCode(oneTimePurchaseOfferDetail.a());
                        record.setOriginalPriceMicros(oneTimePurchaseOfferDetail.getPriceAmountMicros());
                        record.setOriginalPriceCurrencyCode(oneTimePurchaseOfferDetail.a());
                    }
                }
                logState("setProductDetails");
                listenerNotifier.dispatch(listener -> listener.onProductUpdated(1, record));
            }
        }
    }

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

    public void setPurchaseStateForAll(Purchase purchase, int state) {
        for (String productId : purchase.getProducts()) {
            setPurchaseState(productId, state, purchase.getPurchaseToken());
        }
    }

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

    public void updateSkuDetails(List<SkuDetails> skuDetailsList) {
        lastRefreshTime = SystemClock.elapsedRealtime();
        for (SkuDetails details : skuDetailsList) {
            PurchaseRecord record = getProductState(details.h());
            if (!details.equals(record.getSkuDetails())) {
                record.setSkuDetails(details);
                record.setTitle(details.j());
                record.setDescription(details.a());
                record.setPriceMicros(details.f());
                record.setPriceCurrencyCode(details.e());
                record.setOriginalPriceCurrencyCode(details.c());
                record.setOriginalPriceMicros(details.d());
                record.setOriginalFormattedPrice(details.i());
                record.setBillingPeriod(details.g());
                record.setFormattedPrice(details.b());
                logState("setSkuDetails");
                listenerNotifier.dispatch(listener -> listener.onProductUpdated(1, record));
            }
        }
    }
}
