// Stands in for the maker's in-house app-wall SDK's gift store callback: nothing is stored, so it hears nothing.
package store;

public class GiftStoreCallback {
}
