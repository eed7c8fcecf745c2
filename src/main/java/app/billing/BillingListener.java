/*
 * Declares the billing calls an implementation provides: load product details, take purchase
 * updates, refresh owned purchases, and start a purchase or replacement flow.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingListener {
    void queryProductDetails();

    void onPurchasesUpdated(List<Purchase> purchases);

    void refreshPurchases();

    void launchPurchaseFlow(Activity activity, String originProductCode, String productCode, int replaceMode);
}
