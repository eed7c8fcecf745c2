// Stands in for Google Play Billing's BillingClient (com.android.billingclient:billing), not served here: connects, sells nothing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * There is no Play Store here. The client connects at once and always answers "unpaid": no
 * purchases are owned, a purchase flow fails with BILLING_UNAVAILABLE, and product details are
 * empty unless a test offers some through setOfferedProducts. Only a test's own call to
 * setOwnedPurchases makes a purchase owned. Answers arrive on the main thread.
 */
public class BillingClient {
    /**
     * Only five of Play Billing's response codes exist here, with the library's values; the others
     * are absent.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    private static final List<ProductDetails> offeredProducts = new ArrayList<>();
    private static final List<SkuDetails> offeredSkus = new ArrayList<>();
    private static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Lets a test stand in for the Play console: the details later queries answer with. */
    public static synchronized void setOfferedProducts(List<ProductDetails> productDetails, List<SkuDetails> skuDetails) {
        offeredProducts.clear();
        offeredSkus.clear();
        if (productDetails != null) {
            offeredProducts.addAll(productDetails);
        }
        if (skuDetails != null) {
            offeredSkus.addAll(skuDetails);
        }
    }

    /** Lets a test stand in for a buyer's account: the purchases of a type ("subs"/"inapp") later queries answer with. */
    public static synchronized void setOwnedPurchases(String productType, List<Purchase> purchases) {
        if (purchases == null) {
            ownedPurchases.remove(productType);
        } else {
            ownedPurchases.put(productType, new ArrayList<>(purchases));
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private BillingResult connectionResult() {
        return connected ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
    }

    /**
     * The client counts as connected before the posted callback runs, and this stub never calls
     * onBillingServiceDisconnected.
     */
    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        handler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /**
     * The feature is ignored: once connected, every feature counts as supported, where Play
     * Billing can answer FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return connectionResult();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = connectionResult();
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                for (ProductDetails details : offeredProducts) {
                    if (details.getProductId().equals(product.getProductId()) && details.getProductType().equals(product.getProductType())) {
                        found.add(details);
                    }
                }
            }
        }
        handler.post(() -> listener.onProductDetailsResponse(result, connected ? found : Collections.emptyList()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult result = connectionResult();
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : offeredSkus) {
                if (params.getSkusList().contains(details.getSku()) && details.getType().equals(params.getSkuType())) {
                    found.add(details);
                }
            }
        }
        handler.post(() -> listener.onSkuDetailsResponse(result, connected ? found : null));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.getProductType(), listener);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        BillingResult result = connectionResult();
        List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            List<Purchase> set = ownedPurchases.get(productType);
            if (connected && set != null) {
                owned.addAll(set);
            }
        }
        handler.post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    /**
     * No purchase screen opens: when connected, BILLING_UNAVAILABLE is returned and also posted to
     * the purchases listener with null purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = connected ? result(BillingResponseCode.BILLING_UNAVAILABLE, "No Play Store: nothing can be bought") : connectionResult();
        if (purchasesUpdatedListener != null) {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
        }
        return result;
    }

    /**
     * Like consumeAsync, this answers ITEM_NOT_OWNED even for purchases placed by
     * setOwnedPurchases, and those purchases stay owned.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = connected ? result(BillingResponseCode.ITEM_NOT_OWNED, "Nothing is owned") : connectionResult();
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = connected ? result(BillingResponseCode.ITEM_NOT_OWNED, "Nothing is owned") : connectionResult();
        handler.post(() -> listener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Play Billing's build() throws unless pending purchases were enabled; this stub checks
         * nothing and ignores the context.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
