/*
 * Queries product details and owned purchases from Play Billing for the products registered in the
 * store, and starts the purchase flow for one product. Registered products are split by type into
 * subscription and one-time lists, and each non-empty list gets one asynchronous query; products
 * of any other type are ignored. Details results reach the store through
 * handleProductDetailsResult, and purchase results go to processPurchasesResponse in the base
 * class. The shared task counters block a new round of either query while an earlier one is still
 * in flight.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import app.common.CollectionUtils;
import app.util.Logger2;
import utils.ToastUtils;

import ui.BillingErrorHandler;

import java.util.ArrayList;
import java.util.List;

import iap.BillingMessages;
import iap.BillingSdk;
import iap.ProductItem;
import iap.PurchaseRecord;

public class ProductBillingManager extends BasePurchaseManager {
    public ProductBillingManager(ProductStateStore store) {
        super(store);
    }

    /**
     * Closes one details query with a status that follows onTaskFinished's codes (0 success, 1 no
     * ids, 3 empty result, 4 for library response 5, 5 other error), then hands a non-null list to
     * the store.
     */
    private void handleProductDetailsResult(String productType, int responseCode, List<ProductDetails> list) {
        if (Logger2.enabled) {
            switch (responseCode) {
                case 3:
                    Log.e("BillingManager", "Found null or empty ProductDetails");
                    break;
                case 1:
                    Log.e("BillingManager", "Product ids is empty for ProductDetails");
                    break;
                case 2:
                    Log.e("BillingManager", "Client does not support ProductDetails");
                    break;
                case 5:
                    Log.e("BillingManager", "Other error to request ProductDetails");
                    break;
                default:
                    Log.e("BillingManager", "Succeed to get ProductDetails");
                    break;
            }
        }
        // Guarded so the empty-ids call from queryProductDetails, which never raised the counter,
        // cannot push it below zero.
        if (productDetailsTasks.get() > 0) {
            productDetailsTasks.decrementAndGet();
        }
        // Only a successful, non-empty result reaches the store; every error path passes null and
        // changes nothing there.
        if (productType != null && list != null) {
            store.updateProductDetails(productType, list);
        }
    }

    /**
     * Sends one details request covering every given id of one type; the counter rises before the
     * request and falls in handleProductDetailsResult when the answer arrives.
     */
    private void queryProductDetailsOfType(final String productType, List<String> productIds) {
        if (Logger2.enabled) {
            Log.i("BillingManager", "queryProductDetailsAsync type : " + productType + " start");
        }
        productDetailsTasks.incrementAndGet();

        List<QueryProductDetailsParams.Product> products = CollectionUtils.map(productIds, productId ->
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        // getBillingClient throws if the connection has not built its client yet, so the client
        // must exist before this runs.
        BillingClient billingClient = BillingSdk.getInstance().getConnection().getBillingClient();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails) {
                int responseCode = billingResult.getResponseCode();
                if (Logger2.enabled) {
                    Log.d("BillingManager", "onProductDetailsResponse: " + responseCode + " " + billingResult.getDebugMessage());
                }
                // Maps the library result onto the status codes: OK with details is 0, OK with an
                // empty list is 3, response 5 is 4, and anything else is 5.
                if (responseCode == 0) {
                    if (!productDetails.isEmpty()) {
                        handleProductDetailsResult(productType, 0, productDetails);
                    } else {
                        handleProductDetailsResult(productType, 3, null);
                    }
                } else if (responseCode == 5) {
                    handleProductDetailsResult(productType, 4, null);
                } else {
                    handleProductDetailsResult(productType, 5, null);
                }
            }
        });
    }

    /**
     * Requests owned purchases of one type; the ids passed along let processPurchasesResponse
     * update only products of that type that came back without a purchase.
     */
    private void queryPurchases(final String productType, List<String> productIds) {
        if (Logger2.enabled) {
            Log.i("BillingManager", "queryPurchasesAsync type:" + productType);
        }
        BillingConnection connection = BillingSdk.getInstance().getConnection();
        // Raised here and lowered by onTaskFinished once the response has been processed.
        purchaseTasks.incrementAndGet();
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        connection.getBillingClient()
                .queryPurchasesAsync(queryPurchasesParams, (billingResult, purchases) -> processPurchasesResponse(billingResult, productIds, purchases));
    }

    /**
     * Runs at most one round at a time: any outstanding details query makes this return without
     * querying. With no registered products the round ends at once with status 1 and the store is
     * not touched.
     */
    @Override
    public void queryProductDetails() {
        if (Logger2.enabled) {
            Log.i("BillingManager", "queryProductDetailsAsync start");
        }
        if (productDetailsTasks.get() > 0) {
            if (Logger2.enabled) {
                Log.e("BillingManager", "queryProductDetailsAsync interrupt because of task exists");
            }
            return;
        }
        if (!store.hasProducts()) {
            if (Logger2.enabled) {
                Log.e("BillingManager", "queryProductDetailsAsync error : empty ids");
            }
            handleProductDetailsResult(null, 1, null);
            return;
        }
        List<String> subscriptionProductIds = new ArrayList<>();
        List<String> nonSubscriptionProductIds = new ArrayList<>();
        for (ProductItem item : store.getProducts()) {
            if (item.getType().equals("subs")) {
                subscriptionProductIds.add(item.getId());
            } else if (item.getType().equals("inapp")) {
                nonSubscriptionProductIds.add(item.getId());
            }
        }
        // With both types present two requests run and the counter reaches 2; an empty list sends
        // nothing.
        if (!subscriptionProductIds.isEmpty()) {
            queryProductDetailsOfType("subs", subscriptionProductIds);
        }
        if (!nonSubscriptionProductIds.isEmpty()) {
            queryProductDetailsOfType("inapp", nonSubscriptionProductIds);
        }
    }

    /**
     * Starts a purchase refresh unless one is already running. With no registered products the
     * task ends at once with status 1, which makes the store report the failure to listeners.
     */
    @Override
    public void refreshPurchases() {
        if (purchaseTasks.get() > 0) {
            return;
        }
        if (!store.hasProducts()) {
            onTaskFinished(1);
            return;
        }
        List<String> subscriptionProductIds = new ArrayList<>();
        List<String> nonSubscriptionProductIds = new ArrayList<>();
        for (ProductItem item : store.getProducts()) {
            if (item.getType().equals("subs")) {
                subscriptionProductIds.add(item.getId());
            } else if (item.getType().equals("inapp")) {
                nonSubscriptionProductIds.add(item.getId());
            }
        }
        // With both types present two queries are counted, and a new refresh is refused until both
        // have passed through onTaskFinished.
        if (!subscriptionProductIds.isEmpty()) {
            queryPurchases("subs", subscriptionProductIds);
        }
        if (!nonSubscriptionProductIds.isEmpty()) {
            queryPurchases("inapp", nonSubscriptionProductIds);
        }
    }

    /**
     * Launches the billing flow for productId, optionally replacing the subscription held as
     * oldProductId using replacementMode. When the connection is not ready it only triggers a
     * reconnect and returns, so the caller has to try again.
     */
    @Override
    public void launchPurchaseFlow(Activity activity, String oldProductId, String productId, int replacementMode) {
        BillingConnection connection = BillingSdk.getInstance().getConnection();
        if (!connection.isReady()) {
            connection.retryNow();
            return;
        }
        PurchaseRecord state = store.getProductState(productId);
        ProductDetails productDetails = state.getProductDetails();
        // Details arrive through queryProductDetails; until they do, the product cannot be bought
        // and the error handler is called instead.
        if (productDetails == null) {
            BillingErrorHandler.handle(activity, productId);
            return;
        }
        try {
            BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
            
            // A subscription cannot be bought without the offer token the store picked; a one-time
            // product without one proceeds with its details alone.
            if (state.getOfferToken() == null) {
                if ("subs".equals(state.getProductType())) {
                    ToastUtils.showMessage(activity, BillingMessages.OFFER_REQUIRED);
                    return;
                }
            } else {
                productParamsBuilder.setOfferToken(state.getOfferToken());
            }

            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(CollectionUtils.copyList(productParamsBuilder.build()));

            // The old token comes from the store record of oldProductId; if that product has no
            // token, the flow runs as a plain purchase without update parameters.
            String oldPurchaseToken = null;
            if (oldProductId != null) {
                oldPurchaseToken = store.getProductState(oldProductId).getPurchaseToken();
            }
            if (Logger2.enabled) {
                Log.e("BillingManager", "doPurchase oldPurchaseToken:" + oldPurchaseToken);
            }
            if (oldPurchaseToken != null) {
                flowParamsBuilder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldPurchaseToken)
                    .setSubscriptionReplacementMode(replacementMode)
                    .build());
            }

            connection.getBillingClient()
                .launchBillingFlow(activity, flowParamsBuilder.build());
        } catch (Exception e) {
            ToastUtils.showMessage(activity, BillingMessages.OFFER_REQUIRED);
        }
    }
}
