// Stands in for the maker's in-house billing SDK's entry point, not served here; it joins the app/billing classes.
package iap;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import app.billing.BillingConnection;
import app.billing.ProductBillingManager;
import app.billing.ProductStateStore;

import java.util.List;

/**
 * Holds the products the app sells and their states. init connects to the store; once connected,
 * product details and owned purchases are queried, and every change reaches the observers.
 * Purchases count only as the store reports them, so with no store every product stays unbought.
 */
public class BillingSdk implements BillingConnection.ConnectionListener, ProductStateStore.Callback {
    private static final BillingSdk instance = new BillingSdk();

    private final ProductObservable observable = new ProductObservable();
    private final ProductStateStore store = new ProductStateStore(observable, this);
    private final ProductBillingManager manager = new ProductBillingManager(store);
    private final BillingConnection connection = new BillingConnection(this);
    private final BillingConfig config = new BillingConfig();
    private boolean initialized;

    public static BillingSdk getInstance() {
        return instance;
    }

    public synchronized void init(ProductQuery query) {
        if (initialized) {
            return;
        }
        initialized = true;
        store.addProducts(query.getProducts());
        connection.startConnection();
    }

    public boolean isReady() {
        return initialized;
    }

    public boolean isPurchased() {
        return store.hasAnyPurchase();
    }

    public ProductObservable observe() {
        return observable;
    }

    public ProductObservable getObservable() {
        return observable;
    }

    public PurchaseRecord getProductInfo(String productId) {
        return store.getProductState(productId);
    }

    public void refreshProducts() {
        if (connection.isReady()) {
            manager.queryProductDetails();
            manager.refreshPurchases();
        } else {
            connection.retryNow();
        }
    }

    public void launchPurchase(Activity activity, String productId) {
        manager.launchPurchaseFlow(activity, null, productId, 0);
    }

    public BillingConnection getConnection() {
        return connection;
    }

    public BillingConfig getConfig() {
        return config;
    }

    /** BillingConnection calls this once the store connection is set up. */
    @Override
    public void onDisconnected() {
        manager.queryProductDetails();
        manager.refreshPurchases();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            manager.onPurchasesUpdated(purchases);
        }
    }

    /** The store asks for fresh details when its own are stale. */
    @Override
    public void onComplete() {
        refreshProducts();
    }
}
