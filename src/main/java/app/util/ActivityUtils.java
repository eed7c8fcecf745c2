package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.task.notes.R;

import app.common.ShareUtil;

public class ActivityUtils {
    private static final String MARKET_PACKAGE = "com.android.vending";
    private static final String WEB_DETAILS_URL = "https://play.google.com/store/apps/details?id=";

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getMarketUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    /**
     * Opens the store page in the Play Store app, or else in any app that takes the link, or else
     * the web page of the same package.
     */
    public static void openMarket(Context context, String marketUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        if (isPackageInstalled(context, MARKET_PACKAGE)) {
            intent.setPackage(MARKET_PACKAGE);
        }
        if (!start(context, intent)) {
            String packageName = Uri.parse(marketUrl).getQueryParameter("id");
            if (packageName != null) {
                openUrl(context, WEB_DETAILS_URL + packageName);
            }
        }
    }

    /**
     * Returns false when no app could open the address.
     */
    public static boolean openUrl(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareApp(Context context) {
        ShareUtil.shareText(context, context.getString(R.string.share_message) + WEB_DETAILS_URL
                + context.getPackageName());
    }

    /**
     * Called when an in-app review ends, shown or not. Nothing else waits for it here.
     */
    public static void onRateFinished(Activity activity) {
    }

    private static boolean start(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
