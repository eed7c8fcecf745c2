/*
 * Application start-up hook. onCreated stores the Application and then, in a fixed order, sets up
 * the shared holder, logging, ads, data upgrade, retention, editor metrics, the theme provider and
 * the locale provider. The Application is kept in a static field so that start() can run the
 * startup task later. release() hands cleanup to AppHolder.
 */
package app.theme2;

import android.app.Application;

import app.ads.AppLockEventListener;
import app.util.AppHolder;
import app.util.Logger2;
import app.common.StartupTask;
import app.database.upgrade.RetentionConfig;
import app.event.ThemeManager;
import app.locale.LocaleHelper;
import app.locale.LocaleUtils;
import app.common.NoteBackground;
import app.prefs.store.AdManager;
import app.prefs.store.AppSettings;
import app.prefs.store.DataMigration;
import app.startup.Initializer;

import com.prisario.richeditorlibrary.editor.EditorMetrics;
import com.lb.library.AndroidUtil;

import java.util.Locale;

/**
 * 应用初始化
 */
public class AppInitializer implements AppHolder.AppCallbacks {

    /**
     * Null until onCreated runs; start() checks it before use.
     */
    private static Application application;

    @Override
    public void onCreated(Application application) {
        AppInitializer.application = application;
        // The holder follows the activities from here on; the rest of the start-up reads it.
        AppHolder.getInstance().init(application);
        Initializer.init();

        Logger2.debug = false;

        AndroidUtil.init(application, -978793784);

        // Must come after the assignment above so the holder gets the flag value that was just
        // set.
        AppHolder.getInstance().setDebug(Logger2.debug);

        AppHolder.getInstance().addListener(new AppLockEventListener());

        // The flag was cleared above, so onCreated starts the startup task here instead of waiting
        // for start().
        if (!Logger2.debug) {
            StartupTask.getInstance().start(application);
        }

        AdManager.releaseAds(application);

        DataMigration.onVersionUpgrade(
                AppSettings.getInstance().getLastVersionCode(), 710);

        RetentionConfig.setRetentionDays(
                AppSettings.getInstance().getRetentionDays(), false);

        EditorMetrics.getInstance().init(application);

        // The provider has to be set before the dark-mode read below, which goes through this
        // ThemeManager's current theme.
        ThemeManager.getInstance().setProvider(app.theme.ThemeManager.getInstance(), true);
        app.theme.ThemeManager.getInstance().onConfigurationChanged(application.getResources().getConfiguration());

        NoteBackground.setDarkMode(
                ThemeManager.getInstance().getTheme().isDark());

        LocaleHelper.setProvider(new LocaleHelper.LocaleProvider() {
            @Override
            public Locale getLocale() {
                // Passes this provider itself to the locale lookup.
                return LocaleUtils.getDefaultLocale(this);
            }

            @Override
            public boolean isEnabled() {
                return AppSettings.getInstance().isLocaleEnabled();
            }
        });
    }

    /**
     * Runs the startup task, which onCreated skips while the debug flag is on.
     */
    public void start() {
        // Does nothing if onCreated has not run yet.
        if (application != null) {
            StartupTask.getInstance().start(application);
        }
    }

    public void release() {
        AppHolder.getInstance().release();
    }
}
