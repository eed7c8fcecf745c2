package app.common;

import android.util.Patterns;
import android.webkit.URLUtil;

public class UrlChecker {

    /**
     * An http or https address, e.g. "https://example.com/a".
     */
    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        String url = text.trim();
        return URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * A web address with or without a scheme, e.g. "example.com".
     */
    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url.trim()).matches();
    }
}
