/*
 * Holds the gift list for the wall and drives its loading. setEnabled turns the source on and
 * starts a local load, while checkUpdate and checkSubUpdate ask the GiftUpdater to update when the
 * list is empty or older than an interval. The updater reports back through onGiftLoadBegin and
 * onGiftLoadEnd, which copy non-empty results into the collection and notify the GiftListView
 * callback. Install broadcasts and rechecks adjust install flags in place, and query runs filters
 * over the list but sees an empty list while disabled.
 */
package app.wall;

import android.util.Log;

import com.prisario.appwall.GiftEntity;

import app.executor.ThreadPools;
import giftmodel.GiftCollection;
import giftposter.GiftPosterCache;
import gift.GiftListView;
import giftloader.GiftLoadListener;
import giftloader.GiftUpdateConfig;
import giftloader.GiftUpdater;
import app.gift.filter.GiftFilter;
import app.gift.filter.InstalledStateFilter;
import app.gift.filter.UnlockableGiftFilter;
import walldebug.DebugConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Data source for wall
 */
public class AppWallDataSource implements GiftLoadListener {
    /**
     * The one collection every read goes through; results are copied into it, so the final
     * reference never changes.
     */
    private final GiftCollection gifts = new GiftCollection();

    private final GiftListView callback;

    private final GiftUpdater updater;

    private boolean enabled;
    public AppWallDataSource(GiftListView callback) {
        this.callback = callback;
        this.updater = new GiftUpdater(this);
    }

    /**
     * Listener for gift data changes
     */
    public interface DataChangeListener {
        void onDataChanged();
    }

    @Override
    public void onGiftLoadEnd(int from, GiftCollection giftResult) {
        if (DebugConfig.isDebug()) {
            Log.e("DataSource", "onGiftLoadEnd from:" + from + " giftResult:" + (giftResult == null ? "null" : giftResult.toString()));
        }
        // Results are ignored while disabled, so a load finishing after setEnabled(false) cannot
        // refill the cleared list.
        if (enabled && giftResult != null) {
            if (!giftResult.isEmpty()) {
                giftResult.prepare();
                gifts.copyFrom(giftResult);
                callback.notifyDataChanged();
            } else {
                // An empty result with from 0 triggers checkUpdate, which starts the updater if
                // the current list is empty or stale.
                if (from == 0) {
                    checkUpdate();
                }
            }
        }
        // Sent for from 1 even when disabled or the result is null, pairing with the onLoadBegin
        // sent in onGiftLoadBegin.
        if (from == 1) {
            callback.onLoadEnd();
        }
    }

    @Override
    public void onGiftLoadBegin(int from) {
        if (DebugConfig.isDebug()) {
            Log.e("DataSource", "onGiftLoadBegin:" + from);
        }
        if (from == 1) {
            callback.onLoadBegin();
        }
    }



    public void checkGiftInstallState() {
        if (DebugConfig.isDebug()) {
            Log.e("DataSource", "checkGiftInstallState isNetTaskRunning:" + isNetTaskRunning());
        }
        if (!isNetTaskRunning()) {
            // Copied on the calling thread, so the IO task filters a snapshot that later copyFrom
            // or clear calls do not touch.
            final List<GiftEntity> copy = new ArrayList<>(gifts.getGifts());
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<GiftEntity> result = new InstalledStateFilter().filter(copy);
                    if (!result.isEmpty()) {
                        // Called from the IO thread whenever the filter returns any gift.
                        callback.notifyDataChanged();
                    }
                }
            });
        }
    }

    public void checkSubUpdate() {
        if (enabled) {
            boolean requestUpdate = gifts.isEmpty();
            if (!requestUpdate) {
                // For example, a last update 2 hours ago against a 1 hour sub interval gives
                // 7,200,000 ms > 3,600,000 ms, so an update starts.
                requestUpdate = System.currentTimeMillis() - GiftUpdateConfig.getLastUpdateTime() > GiftUpdateConfig.getSubUpdateInterval();
            }
            if (DebugConfig.isDebug()) {
                Log.e("DataSource", "checkSubUpdate requestUpdate:" + requestUpdate);
            }
            if (requestUpdate) {
                updater.startUpdate();
            }
        }
    }

    public void checkUpdate() {
        if (enabled) {
            boolean requestUpdate = gifts.isEmpty();
            if (!requestUpdate) {
                // Same test as checkSubUpdate, but against the regular update interval.
                requestUpdate = System.currentTimeMillis() - GiftUpdateConfig.getLastUpdateTime() > GiftUpdateConfig.getUpdateInterval();
            }
            if (DebugConfig.isDebug()) {
                Log.e("DataSource", "checkUpdate requestUpdate:" + requestUpdate);
            }
            if (requestUpdate) {
                updater.startUpdate();
            }
        }
    }

    public void reset() {
        gifts.clear();
        callback.notifyDataChanged();
    }

    public <T> T query(GiftFilter<T> filter) {
        // While disabled the filter receives a fresh empty list, so callers get whatever their
        // filter yields for no gifts.
        return filter.filter(enabled ? gifts.getGifts() : new ArrayList<GiftEntity>(0));
    }

    public GiftListView getCallback() {
        return callback;
    }

    public int getGiftCount() {
        return gifts.getCount();
    }

    public boolean isNetTaskRunning() {
        return updater.isRunning();
    }

    public void onGiftInstallStateChanged(String packageName, boolean installed) {
        if (DebugConfig.isDebug()) {
            Log.e("DataSource", "onGiftInstallStateChanged packageName:" + packageName + " installed:" + installed);
        }
        // Listeners are notified only when updateInstallState returns true.
        if (gifts.updateInstallState(packageName, installed)) {
            callback.notifyDataChanged();
        }
    }

    public void preloadNextGiftPoster(GiftEntity currentGift, boolean isNextContains) {

        if (DebugConfig.isDebug()) {
                Log.v("DataSource", "preloadNextGiftPoster containsSelf:" + isNextContains);
            }
            // Because this goes through query, nothing is preloaded while disabled.
            List<GiftEntity> originGifts = query(new UnlockableGiftFilter(currentGift, isNextContains));
            for (GiftEntity giftEntity : originGifts) {
                GiftPosterCache.preload(giftEntity.getPosterUrl());
            }

    }

    public void setEnabled(boolean enabled) {
        // Only a real change acts: disabling clears the list and notifies, enabling loads from
        // local storage; repeated calls with the same value do nothing.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (!enabled) {
                gifts.clear();
                callback.notifyDataChanged();
            } else {
                if (DebugConfig.isDebug()) {
                    Log.e("DataSource", "setAppWallEnable loadFromLocal");
                }
                updater.loadFromLocal();
            }
        }
        this.enabled = enabled;
    }

    public void refreshIfEnabled() {
        if (!enabled) {
            return;
        }
        // A no-op while disabled; otherwise the refresh is left to the updater.
        updater.refresh();
    }

    public interface AppWallStateListener {
         void onShow();
         void onHide();
    }
}
