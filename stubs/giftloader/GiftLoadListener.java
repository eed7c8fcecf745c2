// Stands in for the maker's in-house app-wall SDK's gift-load callback.
package giftloader;

import giftmodel.GiftCollection;

/**
 * from 0 is the list kept on the device, 1 the list from the server.
 */
public interface GiftLoadListener {
    void onGiftLoadBegin(int from);

    void onGiftLoadEnd(int from, GiftCollection giftResult);
}
