/*
 * Drives the remove-ads flow from the main screen. The test sets the offered products and owned
 * purchases through BillingClient's static setters, then checks four things before and after a
 * lifetime purchase is set: the drawer row's text, the interstitial callback, the prices and
 * flipper pages on RemoveAdsActivity, and ThemeConfig.enabled. openRemoveAds is the shared path
 * into the page. The billing state is static and outlives a test, so clearStore resets it after
 * each one.
 */
package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.RemoveAdsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import app.prefs.store.AdManager;
import app.theme2.ThemeConfig;

/** A29/A30: the drawer's remove-ads row, the unpaid billing stand-in, a purchase set by the test, ads that hand on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoveAdsTest {

    /**
     * Products and purchases live in static fields. Without this reset, the owned lifetime
     * purchase set at the end of a test would carry into the next one and start it with ads
     * already off.
     */
    @After
    public void clearStore() {
        BillingClient.setOfferedProducts(null, null);
        BillingClient.setOwnedPurchases("inapp", null);
    }

    /**
     * Robolectric records a started activity but never launches it. So the intent is taken from
     * the shadow, checked to target RemoveAdsActivity, and built into an activity by hand.
     */
    private static RemoveAdsActivity openRemoveAds(MainActivity main) {
        main.openDrawer();
        // The row takes one click per 680 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.left_menu_remove_ads).performClick();
        // getNextStartedActivity also removes the intent from the queue, so a second call after
        // another click sees only that click's intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RemoveAdsActivity.class.getName(), next.getComponent().getClassName());
        RemoveAdsActivity page = Robolectric.buildActivity(RemoveAdsActivity.class, next).setup().get();
        ProgramStart.idle();
        return page;
    }

    @Test
    public void buyingEndsUnpaidUntilTheTestSetsAPurchase() throws Exception {
        // One monthly phase: "$1.99" is 1,990,000 micros (1.99 × 1,000,000) in USD, with billing
        // period P1M.
        ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase("$1.99", 1_990_000L, "USD", "P1M", 1);
        // Two products are offered. The "subs" one takes its price from its offer's phases, and
        // the "inapp" one has a one-time offer of "$4.99" (4,990,000 micros).
        BillingClient.setOfferedProducts(Arrays.asList(new ProductDetails("quicknotes_subs_month", "subs",
                "Monthly", "", null, Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(null, "offer",
                        Collections.singletonList(phase)))), new ProductDetails("quicknotes_lifetime_vip", "inapp", "Lifetime", "",
                new ProductDetails.OneTimePurchaseOfferDetails("$4.99", 4_990_000L, "USD"), null)), null);
        MainActivity main = ProgramStart.startMain();
        assertTrue(ThemeConfig.enabled);
        TextView row = main.findViewById(R.id.remove_ads_text);
        assertEquals(main.getString(R.string.remove_ads), row.getText().toString());

        // Every ad spot hands on at once and shows nothing.
        boolean[] handedOn = new boolean[1];
        // The flag is read as soon as the call returns, so the callback must run synchronously.
        // The one-element array lets the lambda set it.
        AdManager.showExitInterstitial(main, () -> handedOn[0] = true);
        assertTrue(handedOn[0]);

        RemoveAdsActivity page = openRemoveAds(main);
        assertEquals("$1.99", ((TextView) page.findViewById(R.id.month_price_text)).getText().toString());
        // With nothing owned, both offer flippers stay on child 0.
        assertEquals(0, ((ViewFlipper) page.findViewById(R.id.subscribe_view_flipper)).getDisplayedChild());
        assertEquals("$4.99", ((TextView) page.findViewById(R.id.permanently_price_text)).getText().toString());
        assertEquals(0, ((ViewFlipper) page.findViewById(R.id.permanent_view_flipper)).getDisplayedChild());
        ProgramStart.screenshot(page, "remove_ads_unpaid");

        // Choosing the subscription and pressing continue leaves the page unpaid. The main flipper
        // stays on child 0 and ThemeConfig.enabled stays true, because no owned purchase has been
        // set.
        page.findViewById(R.id.subscribe_layout).performClick();
        page.findViewById(R.id.purchase_continue).performClick();
        ProgramStart.idle();
        assertEquals(0, ((ViewFlipper) page.findViewById(R.id.view_flipper)).getDisplayedChild());
        assertTrue(ThemeConfig.enabled);
        // The page is finished before the purchase is set, so the owned state is checked on a
        // newly built page.
        page.finish();

        // Only the test's own call on the stand-in makes the lifetime product owned.
        BillingClient.setOwnedPurchases("inapp", Collections.singletonList(new Purchase(
                "{\"productId\":\"quicknotes_lifetime_vip\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"acknowledged\":true}", "")));
        page = openRemoveAds(main);
        // With the lifetime product owned, the reopened page shows child 1. Ads turn off, and the
        // drawer row on the same main activity now reads vip_title.
        assertEquals(1, ((ViewFlipper) page.findViewById(R.id.view_flipper)).getDisplayedChild());
        ProgramStart.screenshot(page, "remove_ads_owned");
        assertFalse(ThemeConfig.enabled);
        assertEquals(main.getString(R.string.vip_title), row.getText().toString());
    }
}
