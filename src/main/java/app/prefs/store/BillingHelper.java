/*
 * Starts the billing SDK with a monthly subscription and a lifetime product, and mirrors the
 * purchase state into ThemeConfig.enabled. On a later purchase it calls
 * AdManager.disableAdsAndGifts, and it posts a LabelChangedEvent on every product change. It also
 * keeps a persisted count of app opens.
 */
package app.prefs.store;

import app.util.Logger2;

import app.common.EventBus;

import app.theme2.ThemeConfig;

import iap.BillingSdk;
import iap.ProductListener;
import iap.ProductQuery;
import iap.PurchaseRecord;

import app.message.LabelChangedEvent;

/** 计费管理。 */
public class BillingHelper {

    private static int openCount;

    private static final ProductListener billingListener = (changes, info) -> {
        if (Logger2.DEBUG) Logger2.logDebug("BillingHelper", "onProductInfoChanged: change=" + changes + " productInfo=" + info);
        // Only the first purchase seen while ads are enabled turns them off; the label event below
        // is posted on every change.
        if (ThemeConfig.enabled && info.isPurchased()) {
            ThemeConfig.enabled = false;
            AdManager.disableAdsAndGifts();
        }
        EventBus.getInstance().post(new LabelChangedEvent());
    };

    private static boolean billingInitialized = false;

    public static void initBilling() {
        // Setup, including adding the listener, runs only while the SDK reports it is not ready.
        if (!BillingSdk.getInstance().isReady()) {
            BillingSdk.getInstance().init(ProductQuery.builder()
                    .add("subs", "quicknotes_subs_month")
                    .add("inapp", "quicknotes_lifetime_vip"));
            ThemeConfig.enabled = !BillingSdk.getInstance().isPurchased();
            BillingSdk.getInstance().observe().addListener(billingListener);
        }
    }

    /**
     * 累加并保存应用打开次数
     */
    public static void countAppOpen() {
        // Reads the stored count, defaulting to 0, adds one and writes it back; for example, 4
        // becomes 5.
        openCount = AppSettings.getInstance().getInt("billing_app_open_count", 0) + 1;
        AppSettings.getInstance().putInt("billing_app_open_count", openCount);
    }
}
