/*
 * Looks up a three-letter country code and logs any exception instead of throwing. It tries the
 * locale in the app resources' configuration first and the JVM default locale second.
 * getDefaultLocale always gives English and does not read its provider argument.
 */
package app.locale;

import android.content.Context;

import app.util.Logger2;

import java.util.Locale;

public class LocaleUtils {

    public static String getIso3Country(Context context) {
        String result = null;
        try {
            result = context.getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception e) {
            Logger2.error("LanguageUtils", e);
        }
        // result is still null here when the first lookup threw, so only then is the default
        // locale tried; if that also throws, null is returned.
        if (result == null) {
            try {
                return Locale.getDefault().getISO3Country();
            } catch (Exception e) {
                Logger2.error("LanguageUtils", e);
            }
        }
        return result;
    }

    /**
     * The locale a provider without its own choice runs in: English, the app's base language.
     */
    public static Locale getDefaultLocale(LocaleHelper.LocaleProvider provider) {
        return Locale.ENGLISH;
    }
}
