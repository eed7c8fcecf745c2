/*
 * Drives Google Play Billing requests for the products held in a ProductStateStore. Product-detail
 * and purchase refreshes each split the store's products into "subs" and "inapp" groups and issue
 * one asynchronous query per non-empty group; items of any other type are left out. Two shared
 * counters, productDetailsTasks and purchaseTasks, count queries in flight, and a new refresh is
 * refused while its counter is above zero. Detail results are written back to the store and
 * purchase results go to processPurchasesResponse. launchPurchaseFlow reads the stored details and
 * the old product's purchase token to build the billing flow, either as a plain purchase or as a
 * subscription replacement.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import iap.BillingSdk;
import iap.ProductItem;
import iap.PurchaseRecord;

import ui.BillingErrorHandler;

public class BillingManager extends BasePurchaseManager {
    private static final String TAG = "BillingManager";

    public BillingManager(ProductStateStore store) {
        super(store);
    }

    /**
     * Receives an internal status code from the callers in this class: 0 for success, 1 for no
     * product ids, 3 for an OK response with no details, 4 for DEVELOPER_ERROR and 5 for any other
     * response.
     */
    private void handleProductDetailsResult(int responseCode, List<SkuDetails> productDetailsList) {
        if (Logger2.enabled) {
            switch (responseCode) {
                case 1:
                    Log.e(TAG, "Product ids is empty for ProductDetails");
                    break;
                case 2:
                    Log.e(TAG, "Client does not support ProductDetails");
                    break;
                case 3:
                    Log.e(TAG, "Found null or empty ProductDetails");
                    break;
                case 5:
                    Log.e(TAG, "Other error to request ProductDetails");
                    break;
                default:
                    Log.e(TAG, "Succeed to get ProductDetails");
                    break;
            }
        }

        // The counter is decremented only while it is positive. The code-1 path from
        // queryProductDetails runs without starting a query, and this guard keeps the counter at 0
        // instead of letting it drop to -1.
        if (productDetailsTasks.get() > 0) {
            productDetailsTasks.decrementAndGet();
        }

        // Every failure path passes null, so a failed query never calls updateSkuDetails.
        if (productDetailsList != null) {
            store.updateSkuDetails(productDetailsList);
        }
    }

    private void queryProductDetailsByType(String type, List<String> productIds) {
        if (Logger2.enabled) {
            Log.i(TAG, "queryProductDetailsAsync type : " + type + " start");
        }
        // The counter is incremented before the async call so that queryProductDetails sees the
        // task as pending at once. handleProductDetailsResult decrements it when the callback
        // fires. Example: two subs ids and one inapp id start two queries and the counter goes to
        // 2. A new refresh is refused until both callbacks bring it back to 0.
        productDetailsTasks.incrementAndGet();
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(productIds)
                .setType(type)
                .build();

        BillingSdk.getInstance().getConnection().getBillingClient().querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> productDetailsList) {
                int responseCode = billingResult.getResponseCode();
                if (Logger2.enabled) {
                    String debugMessage = billingResult.getDebugMessage();
                    Log.i(TAG, "queryProductDetailsAsync type: " + type + " result: " + responseCode + " " + debugMessage);
                }
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // An OK response that carries a null or empty list is reported as code 3, and
                    // nothing is stored.
                    if (productDetailsList == null || productDetailsList.isEmpty()) {
                        handleProductDetailsResult(3, null);
                        return;
                    }

                    handleProductDetailsResult(0, productDetailsList);
                } else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                    handleProductDetailsResult(4, null);
                } else {
                    handleProductDetailsResult(5, null);
                }
            }
        });
    }

    private void queryPurchasesByType(String type, List<String> productIds) {
        if (Logger2.enabled) {
            Log.i(TAG, "queryPurchasesAsync type : " + type + " start");
        }
        // Marks one purchase query as pending. refreshPurchases refuses to run while this count is
        // above 0, and nothing in this class lowers it.
        purchaseTasks.incrementAndGet();
        BillingManager manager = this;
        // The callback hands processPurchasesResponse the billing result, the returned purchases
        // and the ids of the group that was queried.
        BillingSdk.getInstance().getConnection().getBillingClient().queryPurchasesAsync(type, (result, purchases) -> manager.processPurchasesResponse(result, productIds, purchases));
    }

    @Override
    public void queryProductDetails() {
        if (Logger2.enabled) {
            Log.i(TAG, "queryProductDetailsAsync start");
        }

        // Any pending detail query makes this call a no-op, so overlapping refreshes cannot push
        // the counter past the number of groups. The caller gets no signal and must call again
        // later.
        if (productDetailsTasks.get() > 0) {
            if (Logger2.enabled) {
                Log.e(TAG, "queryProductDetailsAsync interrupt because of task exists");
            }
            return;
        }

        // With no products, code 1 is reported without touching the billing client.
        if (!store.hasProducts()) {
            if (Logger2.enabled) {
                Log.e(TAG, "queryProductDetailsAsync error : empty ids");
            }
            handleProductDetailsResult(1, null);
            return;
        }

        List<String> subIds = new ArrayList<>();
        List<String> inappIds = new ArrayList<>();
        for (ProductItem id : store.getProducts()) {
            // Type strings must match exactly, and a product whose type is neither "subs" nor
            // "inapp" is skipped. Example: types subs, SUBS and inapp give one subs id and one
            // inapp id.
            if (id.getType().equals("subs")) {
                subIds.add(id.getId());
            } else if (id.getType().equals("inapp")) {
                inappIds.add(id.getId());
            }
        }
        if (!subIds.isEmpty()) {
            queryProductDetailsByType("subs", subIds);
        }
        if (!inappIds.isEmpty()) {
            queryProductDetailsByType("inapp", inappIds);
        }
    }

    @Override
    public void refreshPurchases() {
        if (Logger2.enabled) {
            Log.i(TAG, "refreshPurchasesAsync start");
        }

        // This applies the same single-flight rule as product details, using purchaseTasks
        // instead.
        if (purchaseTasks.get() > 0) {
            if (Logger2.enabled) {
                Log.i(TAG, "refreshPurchasesAsync interrupt because of task exists");
            }
            return;
        }

        List<String> subIds = new ArrayList<>();
        List<String> inappIds = new ArrayList<>();
        for (ProductItem id : store.getProducts()) {
            if (id.getType().equals("subs")) {
                subIds.add(id.getId());
            } else if (id.getType().equals("inapp")) {
                inappIds.add(id.getId());
            }
        }
        if (!subIds.isEmpty()) {
            queryPurchasesByType("subs", subIds);
        }
        if (!inappIds.isEmpty()) {
            queryPurchasesByType("inapp", inappIds);
        }
    }

    @Override
    public void launchPurchaseFlow(final Activity activity, final String oldProductId, final String productId, final int replaceMode) {
        BillingConnection connection = BillingSdk.getInstance().getConnection();
        // When the client is not ready, the call only starts connecting and returns. No purchase
        // is launched, so the caller has to invoke this again once connected.
        if (!connection.isReady()) {
            connection.startConnection();
            return;
        }

        PurchaseRecord record = store.getProductState(productId);
        // The product's details must already have been loaded by queryProductDetails. Without
        // them, BillingErrorHandler is told about the product and no flow starts.
        if (record.getSkuDetails() == null) {
            BillingErrorHandler.handle(activity, productId);
            return;
        }

        String oldSkuPurchaseToken = null;
        // A non-null oldProductId marks a switch from an existing purchase, and its stored
        // purchase token identifies what is being replaced.
        if (oldProductId != null) {
            oldSkuPurchaseToken = store.getProductState(oldProductId).getPurchaseToken();
        }
        BillingFlowParams.Builder productDetailsParams = BillingFlowParams.newBuilder().setSkuDetails(record.getSkuDetails());
        if (Logger2.enabled) {
            Log.e(TAG, "doPurchase oldSkuPurchaseToken:" + oldSkuPurchaseToken);
        }
        // Replacement parameters are added only when a token was found. An old product with no
        // token, or a null oldProductId, launches a plain purchase, and replaceMode is not used.
        if (oldSkuPurchaseToken != null) {
            BillingFlowParams.SubscriptionUpdateParams replaceParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(oldSkuPurchaseToken)
                    .setReplaceSkusProrationMode(replaceMode)
                    .build();
            productDetailsParams.setSubscriptionUpdateParams(replaceParams);
        }
        // The BillingResult returned by launchBillingFlow is not read here; the outcome of the
        // purchase arrives later through the billing client's purchase callback.
        connection.getBillingClient().launchBillingFlow(activity, productDetailsParams.build());
    }
}
