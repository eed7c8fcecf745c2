/*
 * Static entry points that wire ads, the app wall and billing together and route each ad display
 * through the AdController singleton. initAds must run first: it starts billing through
 * BillingHelper, then configures AppWallManager and AdController, both gated on
 * ThemeConfig.enabled, which billing sets from the purchase state. Intent handling decides whether
 * the enter ad may show, and each show method names an ad unit registered in initAds. The
 * adPending flag holds one deferred ad until showPendingAd consumes it. When billing sees a
 * purchase, BillingHelper calls disableAdsAndGifts to shut the ad UI.
 */
package app.prefs.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prisario.music.activity.ActivityFeedback;

import app.util.Logger2;

import app.dialog.AdChoiceListener;
import app.dialog.AdDialogConfig;
import app.dialog.AdLauncher;

import app.ads.AdConfigBuilder;
import app.ads.AdController;

import app.upgrade.UpgradeLauncher;

import app.upgrade.config.UpgradeConfig;

import app.event.ThemeManager;

import app.wall2.AppWallConfig;
import app.wall2.AppWallManager;

import app.theme2.AppInitializer;
import app.theme2.ThemeConfig;

import app.ads.request.ExitInterstitial;
import app.ads.request.FeatureInterstitial;
import app.ads.request.MainInterstitial;

/**
 * 广告初始化与入口。
 */
public class AdManager {

    /**
     * Set only through setAdPending, cleared by the main and exit interstitials, and
     * read-and-cleared by showPendingAd, so a deferred ad is shown at most once per set.
     */
    private static boolean adPending;

    /**
     * 从外链意图中判断是否展示入口广告
     */
    public static void handleIntentAds(Intent intent) {
        // A null intent or action returns early, so the enter-ad and hide flags keep whatever
        // state they already had.
        if (intent == null || intent.getAction() == null) return;
        String action = intent.getAction();
        if (action.equals("android.intent.action.VIEW")
                || action.equals("android.intent.action.SEARCH")
                || action.equals("android.intent.action.ACTIVITYNOTEEDITOR")) {
            // For the view, search and editor actions, the enter ad is enabled only if it has not
            // been shown yet. Any other action can only set the hide flag, never clear it.
            if (!AdController.getInstance().isEnterAdShown()) {
                AdController.getInstance().setEnterAdEnabled(true);
            }
        } else if (intent.getBooleanExtra("hideEnterAd", false)) {
            AdController.getInstance().setHideEnterAd(true);
        }
    }

    /**
     * 从意图中读取 hideEnterAd 标记
     */
    public static void applyHideAdExtra(Intent intent) {
        // Unlike handleIntentAds, this always writes the flag, so a null intent or a missing extra
        // resets hideEnterAd to false.
        boolean hideEnterAd = intent != null && intent.getBooleanExtra("hideEnterAd", false);
        AdController.getInstance().setHideEnterAd(hideEnterAd);
    }

    /**
     * 显示广告选项对话框
     */
    public static void showAdChoiceDialog(Activity activity) {
        AdLauncher.show(activity, new AdDialogConfig()
                .setCancelable(true)
                .setListener(new AdChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        // Choice 0 opens the purchase flow and choice 1 starts AppInitializer; any
                        // other value does nothing.
                        if (choice == 0) {
                            AdController.getInstance().openPurchase();
                        } else if (choice == 1) {
                            new AppInitializer().start();
                        }
                    }
                }));
    }

    /**
     * 统一关闭所有广告 UI（付费后调用）
     */
    public static void disableAdsAndGifts() {
        Log.d("TAG", "disableAdsAndGifts: ");
        AdController.getInstance().disableAds();
        AppWallManager.getInstance().dismissAll();
    }

    // ==================== 升级页面 ====================

    public static void showUpgradePage(Activity activity) {
        UpgradeLauncher.openUpgradePage(activity, new UpgradeConfig().setProduct(activity.getPackageName()), false, false, (success, autoOpen) -> {

        });
    }

    // ==================== Ad Placeholder ====================

    public static void prepareAdsPlaceholder(Context context) {
    }

    // ==================== 初始化 ====================

    public static void initAds(Context context) {
        // Billing starts before the configs are built because initBilling sets ThemeConfig.enabled
        // from the purchase state, and both configs below read that value.
        BillingHelper.initBilling();

        AppWallManager.getInstance().init(context, new AppWallConfig()
                .setEnabled(ThemeConfig.enabled)
                .setShowAd(false));

        // The unit names registered here are the same strings the show methods below pass to
        // showAd.
        AdController.getInstance().init(context, new AdConfigBuilder()
                .setDebug(true)
                .interstitial(interstitial -> interstitial
                        .setEnabled(ThemeConfig.enabled)
                        .setFlag(6, false)
                        .setFlag(4, true)
                        .setOption(2, false))
                .adUnits(adUnits -> adUnits
                        .addUnit("ADMOB_INTERSTITIAL_MAIN")
                        .addUnit("ADMOB_BANNER")
                        .addUnit("ADMOB_INTERSTITIAL_EXIT")
                        .addUnit("ADMOB_INTERSTITIAL_FEATURES")
                        .addUnit("ADMOB_NATIVE"))
                .feedbackPage(feedbackPage -> feedbackPage
                        .setActivity(ActivityFeedback.class))
                .setInterval(5));
        // Preloading happens only when Logger2.DEBUG is set; otherwise this method preloads
        // nothing.
        if (Logger2.DEBUG) {
            AdController.getInstance().preload();
        }
    }

    public static void releaseAds(Context context) {
    }

    // ==================== 待展示广告 ====================

    public static void setAdPending(boolean pending) {
        adPending = pending;
    }

    // ==================== 展示广告 ====================

    public static void showMainInterstitial(Activity activity, Runnable onClose) {
        // Clears the pending flag before showing, so a later showPendingAd does not show a second
        // ad.
        setAdPending(false);
        AdController.getInstance().showAd(
                "ADMOB_INTERSTITIAL_MAIN",
                new MainInterstitial(activity).setCancelable(true).setOnClose(() -> {
                    // Closing the main interstitial first counts an app open in BillingHelper,
                    // then runs the caller's callback only if it is non-null.
                    BillingHelper.countAppOpen();
                    if (onClose != null) {
                        onClose.run();
                    }
                }));
    }

    public static void showExitInterstitial(Activity activity, Runnable onClose) {
        setAdPending(false);
        AdController.getInstance().showAd(
                "ADMOB_INTERSTITIAL_EXIT",
                new ExitInterstitial(activity).setOnClose(onClose));
        // The enter ad is turned off after the exit ad is requested.
        AdController.getInstance().setEnterAdEnabled(false);
    }

    public static void showFeaturesInterstitial(Activity activity, Runnable onClose) {
        // Unlike the main and exit interstitials, this one leaves adPending untouched.
        AdController.getInstance().showAd(
                "ADMOB_INTERSTITIAL_FEATURES",
                new FeatureInterstitial(activity, "notes")
                        .setPosition(1)
                        .setDelay(20)
                        .setOnClose(onClose));
    }

    public static void showPendingAd(Activity activity) {
        // The flag is cleared before the controller is asked to show, so a repeat call does
        // nothing until setAdPending(true) is called again.
        if (adPending) {
            adPending = false;
            AdController.getInstance().showPendingAd(activity, null);
        }
    }
}
