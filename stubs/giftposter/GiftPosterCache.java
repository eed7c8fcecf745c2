// Stands in for the maker's in-house app-wall SDK's poster download cache, not served here: downloads nothing.
package giftposter;

public class GiftPosterCache {

    public static void preload(String posterUrl) {
    }
}
