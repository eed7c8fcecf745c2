/*
 * Shows a purchase screen that offers a monthly subscription and a one-time lifetime product, and
 * reflects what the billing SDK reports about both. initView looks up the views and restores which
 * option is selected. It then feeds the SDK's current info for each product into productListener,
 * asks the SDK to refresh, and registers the same listener, which onDestroy unregisters. The
 * listener keeps the shared fields vipPurchased and subscribed, switches the outer flipper when
 * either is owned, and fills in prices once they are known. The continue button launches a
 * purchase for whichever option view is currently marked selected.
 */
package net.calrorex.notes.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.privacy.PrivacyPolicyActivity;
import com.lb.library.AndroidUtil;
import com.task.notes.R;

import app.util.Logger2;
import utils.StatusBarHelper;

import net.calrorex.notes.activity.base.BaseActivity;

import iap.BillingSdk;
import iap.ProductListener;

import policy.PolicyConfig;

public class RemoveAdsActivity extends BaseActivity implements View.OnClickListener {
    private ViewFlipper purchaseFlipper;
    private ViewFlipper subscribeFlipper;
    private View monthlyOption;
    private TextView monthlyPriceText;
    private ViewFlipper permanentFlipper;
    private View permanentOption;
    private TextView permanentPriceText;
    private TextView discountText;
    private View discountFlag;
    /**
     * True means the lifetime option is selected and false the monthly one. It defaults to true
     * and is carried across recreation by onSaveInstanceState.
     */
    private boolean selectedType;
    private TextView monthlyTipsText;
    /**
     * Once this is true it stays true: the listener copies the lifetime product's purchased state
     * only while the flag is still false. By contrast, subscribed follows every monthly update.
     */
    private boolean vipPurchased;
    private boolean subscribed;
    /**
     * Called directly from initView and also through the billing observable. Each call carries one
     * product, matched by id. An unknown id only recomputes the outer flipper.
     */
    private final ProductListener productListener = (i, product) -> {
        if (Logger2.debug) {
            Log.d("OnProductInfoListener", ": " + i + "," + product.isPurchased());
            Log.d("OnProductInfoListener", ": " + product.getPrice() + "," + product.getPriceMicros());
        }
        if ("quicknotes_subs_month".equals(product.getProductId())) {
            subscribed = product.isPurchased();
        } else if ("quicknotes_lifetime_vip".equals(product.getProductId())) {
            if (!vipPurchased) {
                vipPurchased = product.isPurchased();
            }
        }
        // Owning either product switches the outer flipper to child 1; otherwise it shows child 0.
        if (vipPurchased || subscribed) {
            purchaseFlipper.setDisplayedChild(1);
        } else {
            purchaseFlipper.setDisplayedChild(0);
        }
        if ("quicknotes_subs_month".equals(product.getProductId())) {
            // Each price flipper starts on child 1 in initView and moves to child 0 only when a
            // non-empty price string arrives. The text is set either way.
            if (!TextUtils.isEmpty(product.getPrice())) {
                subscribeFlipper.setDisplayedChild(0);
            }
            monthlyPriceText.setText(product.getPrice());
        } else if ("quicknotes_lifetime_vip".equals(product.getProductId())) {
            if (!TextUtils.isEmpty(product.getPrice())) {
                permanentFlipper.setDisplayedChild(0);
                // The discount flag is hidden in initView and appears with the first non-empty
                // lifetime price.
                discountFlag.setVisibility(View.VISIBLE);
            }
            permanentPriceText.setText(product.getPrice());
            // The struck-through "original" price is twice the current price
            float dv = ((float) product.getPriceMicros() / 1000 / 1000) * 2;
            try {
                discountText.setVisibility(View.VISIBLE);
                String s1 = product.getCurrencySymbol();
                s1 = s1 == null ? "" : s1;
                // Worked example: 4,990,000 micros / 1000 / 1000 = 4.99, doubled to 9.98, then
                // shown as the currency symbol followed by "9.98". A null symbol leaves just the
                // number.
                discountText.setText(s1 + String.format("%.2f", dv));
            } catch (Exception e) {
                // Any exception while building this text hides the struck-through price rather
                // than leaving it half-filled.
                discountText.setVisibility(View.GONE);
            }
        }
    };

    public static void start(Activity activity) {
        AndroidUtil.start(activity, RemoveAdsActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remove_ads;
    }

    @Override
    protected boolean shouldApplyTheme() {
        return false;
    }

    @Override
    protected void beforeSetContentView(Bundle savedInstanceState) {
        StatusBarHelper.setTranslucent(this, true, true);
        StatusBarHelper.setBarStyle(this, true, 0, true, 0);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the option picked before recreation. With no saved value, true selects the
            // lifetime option.
            selectedType = savedInstanceState.getBoolean("SelectedType", true);
        } else {
            selectedType = true;
        }
        vipPurchased = false;
        subscribed = false;
        rootView.findViewById(R.id.close_activity_button).setOnClickListener(this);
        purchaseFlipper = (ViewFlipper) rootView.findViewById(R.id.view_flipper);
        View purchase_layout = purchaseFlipper.findViewById(R.id.purchase_layout);
        View vip_layout = purchaseFlipper.findViewById(R.id.vip_layout);
        // The purchase and vip layouts each carry their own terms block, so the links are bound in
        // both.
        bindTermsLinks(purchase_layout.findViewById(R.id.term_layout));
        bindTermsLinks(vip_layout.findViewById(R.id.term_layout));

        subscribeFlipper = (ViewFlipper) purchase_layout.findViewById(R.id.subscribe_view_flipper);
        monthlyOption = subscribeFlipper.findViewById(R.id.subscribe_layout);
        monthlyPriceText = (TextView) monthlyOption.findViewById(R.id.month_price_text);
        monthlyOption.setOnClickListener(this);
        // Stays on child 1 until the listener receives a non-empty monthly price.
        subscribeFlipper.setDisplayedChild(1);

        permanentFlipper = (ViewFlipper) purchase_layout.findViewById(R.id.permanent_view_flipper);
        permanentOption = permanentFlipper.findViewById(R.id.permanently_layout);
        permanentPriceText = (TextView) permanentOption.findViewById(R.id.permanently_price_text);
        discountText = (TextView) permanentOption.findViewById(R.id.discount_life_time_text);
        // ORs the strike-through flag into the existing paint flags, so the flags already set are
        // kept.
        discountText.setPaintFlags((discountText.getPaintFlags()) | Paint.STRIKE_THRU_TEXT_FLAG);
        permanentOption.setOnClickListener(this);
        permanentFlipper.setDisplayedChild(1);
        purchase_layout.findViewById(R.id.purchase_continue).setOnClickListener(this);

        discountFlag = purchase_layout.findViewById(R.id.discount_flag);
        monthlyTipsText = (TextView) purchase_layout.findViewById(R.id.monthly_purchase_tips);
        discountFlag.setVisibility(View.INVISIBLE);
        // No price has been shown yet, so subscribeFlipper is still on child 1 and the monthly
        // tips start hidden whichever option is selected.
        updateSelection(selectedType);
        // Seeds the screen from the SDK's current product info so already-known state appears at
        // once. The listener is registered afterwards to receive the refreshed values.
        productListener.onProductUpdated(3, BillingSdk.getInstance().getProductInfo("quicknotes_lifetime_vip"));
        productListener.onProductUpdated(3, BillingSdk.getInstance().getProductInfo("quicknotes_subs_month"));
        BillingSdk.getInstance().refreshProducts();
        BillingSdk.getInstance().getObservable().register(productListener);
    }

    private void bindTermsLinks(View rootView) {
        TextView termsOfUsers = (TextView) rootView.findViewById(R.id.term_of_us_text);
        termsOfUsers.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | (termsOfUsers.getPaintFlags()));
        termsOfUsers.setOnClickListener(this);
        TextView privacyPolicy = (TextView) rootView.findViewById(R.id.privacy_policy_text);
        privacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | (termsOfUsers.getPaintFlags()));
        privacyPolicy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.subscribe_layout) {
            // The subscribe option maps to false and the lifetime option to true, matching
            // selectedType.
            updateSelection(false);
        } else if (v.getId() == R.id.permanently_layout) {
            updateSelection(true);
        } else if (v.getId() == R.id.close_activity_button) {
            onBackPressed();
        } else if (v.getId() == R.id.privacy_policy_text) {
            PolicyConfig config = new PolicyConfig()
                    .setTitle(getString(R.string.privacy_policy_title))
                    .setUrlCn("https://policy.example/notes/AppPrivacy_cn.html")
                    .setUrl("https://policy.example/notes/AppPrivacy.html")
                    .setBackground(new ColorDrawable(Color.WHITE))
                    .setTextColor(Color.BLACK)
                    .setToolbarColor(Color.WHITE)
                    .setDarkMode(false);
            PrivacyPolicyActivity.start(this, config);
        } else if (v.getId() == R.id.term_of_us_text) {
            PolicyConfig config = new PolicyConfig()
                    .setAssetFile("Terms.html")
                    .setAssetFileCn("Terms_cn.html")
                    .setTitle(getString(R.string.terms_of_use))
                    .setBackground(new ColorDrawable(Color.WHITE))
                    .setTextColor(Color.BLACK)
                    .setToolbarColor(Color.WHITE)
                    .setDarkMode(false);
            PrivacyPolicyActivity.start(this, config);
        } else if (v.getId() == R.id.purchase_continue) {
            // The selected state that updateSelection puts on the option views decides which
            // product is bought. The monthly purchase is not launched while the lifetime product
            // is owned.
            if (monthlyOption.isSelected()) {
                if (!vipPurchased) {
                    BillingSdk.getInstance().launchPurchase(this, "quicknotes_subs_month");
                }
            } else if (permanentOption.isSelected()) {
                BillingSdk.getInstance().launchPurchase(this, "quicknotes_lifetime_vip");
            }
        }
    }

    /**
     * Keeps exactly one option view selected. The tips show only when monthly is selected and its
     * price flipper is already on child 0.
     */
    private void updateSelection(boolean forever) {
        selectedType = forever;
        permanentOption.setSelected(forever);
        monthlyOption.setSelected(!forever);
        if (subscribeFlipper.getDisplayedChild() == 0) {
            monthlyTipsText.setVisibility(forever ? View.INVISIBLE : View.VISIBLE);
        } else {
            monthlyTipsText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in initView so the observable no longer calls into this
        // activity's views after it is destroyed.
        BillingSdk.getInstance().getObservable().unregister(productListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SelectedType", selectedType);
    }
}
