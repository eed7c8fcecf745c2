package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import app.theme2.ThemeConfig;
import iap.BillingSdk;
import iap.PurchaseRecord;

/** The purchase-state rules of ProductStateStore/BasePurchaseManager: pending, unacknowledged, revoked. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {
    private static final String LIFETIME = "quicknotes_lifetime_vip";

    @After
    public void clearStore() {
        BillingClient.setOwnedPurchases("inapp", null);
    }

    private static void own(int purchaseState, boolean acknowledged) throws Exception {
        BillingClient.setOwnedPurchases("inapp", Collections.singletonList(new Purchase("{\"productId\":\"" + LIFETIME
                + "\",\"purchaseToken\":\"t1\",\"purchaseState\":" + purchaseState + ",\"acknowledged\":" + acknowledged + "}", "")));
    }

    private static PurchaseRecord refresh() {
        BillingSdk.getInstance().refreshProducts();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return BillingSdk.getInstance().getProductInfo(LIFETIME);
    }

    @Test
    public void onlyAnOwnedPurchaseCountsAndARevokedOneIsDropped() throws Exception {
        // A pending purchase (stored purchaseState 4) is state 2: not bought, ads stay on.
        own(4, false);
        ProgramStart.startMain();
        PurchaseRecord record = refresh();
        assertEquals(2, record.getState());
        assertFalse(BillingSdk.getInstance().isPurchased());
        assertTrue(ThemeConfig.enabled);

        // Bought but unacknowledged is state 3 and counts; the stand-in refuses the acknowledgement,
        // so it stays 3. With no licence key in BillingConfig the signature check is skipped.
        own(0, false);
        record = refresh();
        assertEquals(3, record.getState());
        assertTrue(BillingSdk.getInstance().isPurchased());
        assertFalse(ThemeConfig.enabled);

        // Gone from a later query (revoked or refunded): state 1, and the saved flag is cleared.
        BillingClient.setOwnedPurchases("inapp", null);
        record = refresh();
        assertEquals(1, record.getState());
        assertFalse(record.isPurchased());
        assertFalse(BillingSdk.getInstance().isPurchased());
    }
}
