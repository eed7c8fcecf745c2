// Stands in for the maker's in-house app-wall SDK's gift list loader, not served here: no network, every load ends at once with an empty list.
package giftloader;

import giftmodel.GiftCollection;

public class GiftUpdater {
    private final GiftLoadListener listener;

    public GiftUpdater(GiftLoadListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return false;
    }

    public void loadFromLocal() {
        listener.onGiftLoadBegin(0);
        listener.onGiftLoadEnd(0, new GiftCollection());
    }

    public void startUpdate() {
        listener.onGiftLoadBegin(1);
        GiftUpdateConfig.setLastUpdateTime(System.currentTimeMillis());
        listener.onGiftLoadEnd(1, new GiftCollection());
    }

    public void refresh() {
        startUpdate();
    }
}
