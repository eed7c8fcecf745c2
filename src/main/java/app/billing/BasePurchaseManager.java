/*
 * Turns Play Billing purchase results into per-product states in a ProductStateStore, then
 * consumes or acknowledges purchases that still need it. Query results enter through
 * processPurchasesResponse. That method marks products that came back with no purchase and passes
 * the list to onPurchasesUpdated. onPurchasesUpdated maps each purchase to a state code, checks
 * its signature, and may start an asynchronous consume or acknowledge. Outstanding consume and
 * acknowledge calls are tracked in a shared set, and onTaskFinished runs once that set is empty,
 * lowering the purchase task counter that subclasses raise when they start a query.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

import app.util.Logger2;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import iap.BillingConfig;
import iap.BillingSdk;

public abstract class BasePurchaseManager implements BillingListener {
    protected final ProductStateStore store;
    /**
     * Count of product-details queries in flight; subclasses raise it per query and use it to
     * refuse a new round while any query is still running.
     */
    protected final AtomicInteger productDetailsTasks = new AtomicInteger(0);
    /**
     * Count of purchase queries in flight; each query a subclass starts adds one and
     * onTaskFinished removes one.
     */
    protected final AtomicInteger purchaseTasks = new AtomicInteger(0);
    /**
     * Purchases with a consume or acknowledge request still outstanding; an equal Purchase is not
     * sent twice, and completion is reported only when this set becomes empty.
     */
    private final Set<Purchase> pendingPurchases = new HashSet<>();

    public BasePurchaseManager(ProductStateStore store) {
        this.store = store;
    }

    /**
     * Closes one purchase task with a status code whose meaning the log messages below give: 0
     * success, 1 no product ids, 2 unsupported client, 3 null or empty purchase, 5 other error; 4
     * is passed for library response code 5.
     */
    protected void onTaskFinished(int status) {
        // The guard keeps the counter at zero or above, since onPurchasesUpdated and the consume
        // and acknowledge callbacks can each reach this for a single query.
        if (purchaseTasks.get() > 0) {
            purchaseTasks.decrementAndGet();
        }
        // Any non-zero status, 4 included, makes the store move records still at state -1 to 0 and
        // notify listeners.
        if (status != 0) {
            store.notifyPurchaseFailed();
        }
        if (Logger2.enabled) {
            switch (status) {
                case 3:
                    Log.e("BillingManager", "Found null or empty Purchase");
                    break;
                case 1:
                    Log.e("BillingManager", "Product ids is empty for Purchase");
                    break;
                case 2:
                    Log.e("BillingManager", "Client does not support Purchase");
                    break;
                case 5:
                    Log.e("BillingManager", "Other error to request Purchase");
                    break;
                default:
                    Log.e("BillingManager", "Succeed to get Purchase");
                    break;
            }
        }
    }

    /**
     * Handles a purchases query for one product type: productIds are the registered ids of that
     * type and purchases is what the library returned.
     */
    protected void processPurchasesResponse(BillingResult billingResult, List<String> productIds, List<Purchase> purchases) {
        // Gathers every product id held by any returned purchase, so an id absent from this set
        // has no purchase of this type.
        Set<String> purchasedProductIds = new HashSet<>();
        for (Purchase purchase : purchases) {
            purchasedProductIds.addAll(purchase.getProducts());
        }
        if (Logger2.enabled) {
            Log.i("BillingManager", "processPurchasesResponse productIds:" + purchasedProductIds + " result:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
        // On a failed query the returned purchases are not processed; ids covered by a purchase
        // keep their state and every other id gets 0. Example: ids [a, b], a purchase covering a,
        // response 3: b becomes 0, then status 5 is reported.
        if (billingResult.getResponseCode() != 0) {
            for (String productId : productIds) {
                if (!purchasedProductIds.contains(productId)) {
                    store.setPurchaseState(productId, 0, null);
                }
            }
            // Library response 5 is reported as status 4 and every other error as 5;
            // onTaskFinished treats both as failures.
            if (billingResult.getResponseCode() == 5) {
                onTaskFinished(4);
            } else {
                onTaskFinished(5);
            }
            return;
        }
        // After a successful query, ids with no purchase get state 1, the same code
        // getPurchaseState gives an unspecified purchase.
        for (String productId : productIds) {
            if (!purchasedProductIds.contains(productId)) {
                store.setPurchaseState(productId, 1, null);
            }
        }
        // Processing the list also finishes the task, either at once or after the last consume or
        // acknowledge callback.
        onPurchasesUpdated(purchases);
    }

    /**
     * Applies each purchase to the store. A purchase is skipped entirely if any of its products is
     * not registered. Purchased but unacknowledged purchases (state 3) must also pass the
     * signature check.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (Logger2.enabled) {
            Log.i("BillingManager", "processPurchaseList start");
        }
        for (Purchase purchase : purchases) {
            if (!store.hasAllProducts(purchase.getProducts())) {
                continue;
            }
            int state = getPurchaseState(purchase);
            if (state == 3 && !isSignatureValid(purchase)) {
                if (Logger2.enabled) {
                    Log.e("BillingManager", "processPurchaseList error : " + purchase.getProducts());
                }
                // A purchase that fails the check is recorded as state 1 for each of its products,
                // so it is neither consumed nor acknowledged.
                store.setPurchaseStateForAll(purchase, 1);
            } else {
                // Every product in the purchase receives the mapped state together with the
                // purchase token.
                for (String productId : purchase.getProducts()) {
                    store.setPurchaseState(productId, state, purchase.getPurchaseToken());
                }
                if (state == 3) {
                    // Chooses between consume and acknowledge. The flag turns on at the first
                    // product the store reports as purchased; a later product the store does not
                    // report as purchased clears it and stops the scan. Example: [a, b] with only
                    // a purchased gives false, so the purchase is acknowledged if it is not
                    // already; [b, a] gives true, so it is consumed.
                    boolean isConsumable = false;
                    for (String productId : purchase.getProducts()) {
                        if (store.isPurchased(productId)) {
                            isConsumable = true;
                        } else if (isConsumable) {
                            if (Logger2.enabled) {
                                Log.e("BillingManager", "Purchase cannot contain a mixture of consumable and non-consumable items: " + purchase.getProducts());
                            }
                            isConsumable = false;
                            break;
                        }
                    }
                    if (isConsumable) {
                        consumePurchase(purchase);
                    } else if (!purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase);
                    }
                }
            }
        }
        // When no consume or acknowledge was started, or the connection was not ready for one, the
        // task finishes here; otherwise the last callback finishes it.
        if (pendingPurchases.isEmpty()) {
            onTaskFinished(0);
        }
    }

    /**
     * Verifies the purchase JSON against its signature with the configured public key; when no key
     * is configured every purchase passes.
     */
    private boolean isSignatureValid(Purchase purchase) {
        BillingConfig config = BillingSdk.getInstance().getConfig();
        if (config.getPublicKey() != null) {
            return SignatureVerifier.verify(purchase.getOriginalJson(), config.getPublicKey(), purchase.getSignature());
        } else {
            return true;
        }
    }

    // Maps the library's purchase state (0 unspecified, 1 purchased, 2 pending) to the store's state codes
    private int getPurchaseState(Purchase purchase) {
        // A purchased state splits on acknowledgement: acknowledged gives 4 and not yet
        // acknowledged gives 3. Pending stays 2, unspecified becomes 1 and any other value becomes
        // 0.
        switch (purchase.getPurchaseState()) {
            case 1:
                if (purchase.isAcknowledged()) {
                    return 4;
                } else {
                    return 3;
                }
            case 2:
                return 2;
            case 0:
                return 1;
            default:
                if (Logger2.enabled) {
                    Log.e("BillingManager", "Purchase in unknown state: " + purchase.getPurchaseState());
                }
                return 0;
        }
    }

    /**
     * Consumes the purchase asynchronously. It returns without effect, and adds nothing to the
     * pending set, when the same purchase is already outstanding or the connection is not ready.
     */
    private void consumePurchase(final Purchase purchase) {
        if (pendingPurchases.contains(purchase)) {
            return;
        }
        BillingConnection connection = BillingSdk.getInstance().getConnection();
        if (!connection.isReady()) {
            return;
        }
        // Recorded before the request so that another update for the same purchase during the call
        // is ignored.
        pendingPurchases.add(purchase);
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        connection.getBillingClient()
                .consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        if (billingResult.getResponseCode() == 0) {
                            if (Logger2.enabled) {
                                Log.d("BillingManager", "Consumption successful. Delivering entitlement.");
                            }
                            // A successful consume moves every product of the purchase to state 3;
                            // on failure the state set earlier stays as it was.
                            store.setPurchaseStateForAll(purchase, 3);
                        } else {
                            if (Logger2.enabled) {
                                Log.e("BillingManager", "Error while consuming: " + billingResult.getDebugMessage());
                            }
                        }
                        // Removed on success and on failure alike, so a failed request does not
                        // hold back completion.
                        pendingPurchases.remove(purchase);
                        if (pendingPurchases.isEmpty()) {
                            onTaskFinished(0);
                        }
                        if (Logger2.enabled) {
                            Log.d("BillingManager", "End consumption flow.");
                        }
                    }
                });
    }

    /**
     * Acknowledges a purchase asynchronously under the same rules as consumePurchase: skipped
     * while already outstanding or while the connection is not ready.
     */
    private void acknowledgePurchase(final Purchase purchase) {
        if (Logger2.enabled) {
            Log.i("BillingManager", "acknowledgePurchase start");
        }
        if (pendingPurchases.contains(purchase)) {
            if (Logger2.enabled) {
                Log.i("BillingManager", "acknowledgePurchase interrupt because of task exists");
            }
            return;
        }
        BillingConnection connection = BillingSdk.getInstance().getConnection();
        if (!connection.isReady()) {
            if (Logger2.enabled) {
                Log.e("BillingManager", "acknowledgePurchase error: client not init");
            }
            return;
        }
        pendingPurchases.add(purchase);
        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        connection.getBillingClient()
                .acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (Logger2.enabled) {
                            Log.i("BillingManager", "acknowledgePurchase result: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        }
                        if (billingResult.getResponseCode() == 0) {
                            // Only a successful acknowledgement moves the products to state 4; a
                            // failure leaves them at 3, so a later update that sees the purchase
                            // unacknowledged sends it again.
                            store.setPurchaseStateForAll(purchase, 4);
                        }
                        pendingPurchases.remove(purchase);
                        if (pendingPurchases.isEmpty()) {
                            onTaskFinished(0);
                        }
                    }
                });
    }
}
