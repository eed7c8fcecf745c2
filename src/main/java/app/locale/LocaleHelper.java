package app.locale;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Runs the app in the provider's locale while the provider is enabled, else in the system locale.
 * Each activity remembers the locale it was created in, so a change made on one screen recreates
 * the others when they come back.
 */
public class LocaleHelper {

    private static LocaleProvider provider;
    private static final Map<Activity, Locale> activityLocales = new WeakHashMap<>();

    public interface LocaleProvider {
        Locale getLocale();

        boolean isEnabled();
    }

    public static void setProvider(LocaleProvider localeProvider) {
        provider = localeProvider;
    }

    /**
     * The locale the app should run in now.
     */
    public static Locale getLocale() {
        if (provider != null && provider.isEnabled()) {
            Locale locale = provider.getLocale();
            if (locale != null) {
                return locale;
            }
        }
        return getSystemLocale();
    }

    public static Locale getSystemLocale() {
        Locale locale = currentLocale(Resources.getSystem().getConfiguration());
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Returns base itself when it already runs in the wanted locale.
     */
    public static Context wrapContext(Context base) {
        Locale locale = getLocale();
        Configuration config = base.getResources().getConfiguration();
        if (locale.equals(currentLocale(config))) {
            return base;
        }
        Configuration wrapped = new Configuration(config);
        wrapped.setLocale(locale);
        return base.createConfigurationContext(wrapped);
    }

    /**
     * Called while the activity is created.
     */
    public static void applyLocale(Activity activity, Bundle savedInstanceState) {
        Locale locale = getLocale();
        updateResources(activity.getApplicationContext().getResources(), locale);
        updateResources(activity.getResources(), locale);
        activityLocales.put(activity, locale);
    }

    /**
     * Called after the locale setting changed: the activity is recreated in the new locale.
     */
    public static void applyLocale(Activity activity) {
        Locale locale = getLocale();
        updateResources(activity.getApplicationContext().getResources(), locale);
        if (!locale.equals(activityLocales.get(activity))) {
            activity.recreate();
        }
    }

    /**
     * A new configuration from the system carries the system locale; the wanted one is put back.
     */
    public static void applyConfiguration(Application application, Configuration newConfig) {
        updateResources(application.getResources(), getLocale());
    }

    public static void updateLocale(Activity activity, Configuration newConfig) {
        Locale locale = getLocale();
        updateResources(activity.getApplicationContext().getResources(), locale);
        updateResources(activity.getResources(), locale);
    }

    /**
     * Recreates the activity if it was created in another locale than the wanted one.
     */
    public static void refresh(Activity activity) {
        Locale created = activityLocales.get(activity);
        if (created != null && !created.equals(getLocale())) {
            activity.recreate();
        }
    }

    public static void detach(Activity activity) {
        activityLocales.remove(activity);
    }

    private static Locale currentLocale(Configuration config) {
        return ConfigurationCompat.getLocales(config).get(0);
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        if (locale.equals(currentLocale(config))) {
            return;
        }
        Configuration updated = new Configuration(config);
        updated.setLocale(locale);
        resources.updateConfiguration(updated, resources.getDisplayMetrics());
    }
}
