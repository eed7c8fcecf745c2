// Stands in for the maker's in-house billing SDK's listener registry, not served here.
package iap;

import app.util.ResultCallbacks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The listeners of product changes; the billing store dispatches to them. */
public class ProductObservable extends ResultCallbacks<ProductListener> {
    private final List<ProductListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(ProductListener listener) {
        register(listener);
    }

    public void register(ProductListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(ProductListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void dispatch(ResultCallback<ProductListener> callback) {
        for (ProductListener listener : listeners) {
            callback.onResult(listener);
        }
    }
}
