/*
 * A process-wide singleton that ties the gift wall together. It owns one AppWallConfig, a
 * GiftListView that passes data and state events on to registered listeners, and an
 * AppWallDataSource built on that view. init applies the caller's config once and registers the
 * application and install listener. showGift and isGiftReady query the data source through
 * GiftFilter. claimGift counts a click, saves it on the IO executor and opens the download URL.
 * dismissAll switches the wall off and notifies listeners.
 */
package app.wall2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;

import app.executor.ThreadPools;
import app.wall.AppInstalledListener;
import app.wall.AppWallDataSource;
import app.wall.GiftClickRecorder;

import walldebug.DebugConfig;

import filter.GiftFilter;

import gift.GiftListView;

import com.task.notes.R;

import store.GiftStore;
import store.GiftStoreCallback;

import app.util.ActivityUtils;
import app.util.AppHolder;
import app.util.ResultCallbacks;

public class AppWallManager {

    private static volatile AppWallManager instance;
    private final AppWallConfig config = new AppWallConfig();
    private final ResultCallbacks<GridImage> giftListeners = new ResultCallbacks<>();
    private final GiftListView giftListView = new GiftListView();
    private final AppWallDataSource giftRepository = new AppWallDataSource(giftListView);
    private boolean initialized;

    private AppWallManager() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock makes sure only one instance is created.
     */
    public static AppWallManager getInstance() {
        if (instance == null) {
            synchronized (AppWallManager.class) {
                if (instance == null) {
                    instance = new AppWallManager();
                }
            }
        }
        return instance;
    }

    public void addGiftListener(AppWallDataSource.DataChangeListener dataChangeListener) {
        giftListView.addDataChangeListener(dataChangeListener);
    }

    public void addConfigListener(AppWallDataSource.AppWallStateListener appWallStateListener) {
        giftListView.addStateListener(appWallStateListener);
    }

    /**
     * Ready only when the config is enabled and the data source returns an entity for a GiftFilter
     * built with false; showGift queries with true instead.
     */
    public boolean isGiftReady() {
        return config.isEnabled()
                && giftRepository.query(new GiftFilter(false)) != null;
    }

    /**
     * Acts only while enabled, so repeated calls notify listeners once; the config is switched off
     * first, which also makes isGiftReady return false from then on.
     */
    public void dismissAll() {
        if (config.isEnabled()) {
            config.setEnabled(false);
            giftRepository.reset();
            giftRepository.setEnabled(false);
            giftListeners.forEach(listener -> listener.onEnabledChanged(false));
        }
    }

    public void claimGift(GiftEntity giftEntity) {
        // The click count is raised in memory before the save is queued, so the IO task persists
        // the new value.
        giftEntity.setClickCount(giftEntity.getClickCount() + 1);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GiftStore.getInstance().save(giftEntity, new GiftStoreCallback());
            }
        });
        giftRepository.preloadNextGiftPoster(giftEntity, false);
        // Without an application held by AppHolder, the click is neither recorded nor opened, but
        // the count is still saved and listeners are still notified.
        Application application = AppHolder.getInstance().getApplication();
        if (application != null) {
            GiftClickRecorder.record(application, giftEntity.getPackageName(), giftEntity.getTitle());
            // 打开失败时显示提示
            if (!ActivityUtils.openUrl(application, giftEntity.getDownloadUrl())) {
                Toast.makeText(application, R.string.failed, Toast.LENGTH_SHORT).show();
            }
        }
        giftListView.notifyDataChanged();
    }

    public AppWallDataSource getGiftRepository() {
        return giftRepository;
    }

    public int getGiftCount() {
        return giftRepository.getGiftCount();
    }

    public AppWallConfig getConfig() {
        return config;
    }

    /**
     * Only the first call applies anything; later calls skip straight to the debug log, so a
     * different config passed later is ignored. A null config keeps the defaults, where enabled is
     * true.
     */
    public void init(Context context, AppWallConfig config) {
        if (!initialized) {
            initialized = true;
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                AppHolder.getInstance().init((Application) appContext);
            }
            if (config != null) {
                this.config.copyFrom(config);
            }
            // Debug logging is driven by the showAd flag of the copied config.
            DebugConfig.setDebug(this.config.isShowAd());
            giftRepository.setEnabled(this.config.isEnabled());
            // Unregistering first keeps the same listener from being registered twice.
            AppHolder.getInstance().unregisterListener(AppInstalledListener.INSTANCE);
            AppHolder.getInstance().registerListener(AppInstalledListener.INSTANCE);
        }
        if (DebugConfig.isDebug()) {
            Log.e("AppWallManager", "init");
        }
    }

    public boolean isGiftAvailable() {
        return giftRepository.getGiftCount() > 0;
    }

    public void openAppWall(Context context) {
        GiftActivity.open(context, 1);
    }

    public void removeGiftListener(AppWallDataSource.DataChangeListener dataChangeListener) {
        giftListView.removeDataChangeListener(dataChangeListener);
    }

    public void removeConfigListener(AppWallDataSource.AppWallStateListener appWallStateListener) {
        giftListView.removeStateListener(appWallStateListener);
    }

    /**
     * When no entity matches, the runnable runs at once; otherwise it is handed to
     * GiftActivity.show. The return value tells whether the gift screen was shown.
     */
    public boolean showGift(Activity activity, Runnable runnable) {
        GiftEntity giftEntity = giftRepository.query(new GiftFilter(true));
        if (giftEntity != null) {
            giftRepository.preloadNextGiftPoster(giftEntity, true);
            GiftActivity.show(activity, giftEntity, runnable);
            return true;
        }
        if (runnable != null) {
            runnable.run();
        }
        return false;
    }

    public void openGiftActivity(Context context) {
        GiftActivity.open(context, 0);
    }
}
