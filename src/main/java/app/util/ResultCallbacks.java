package app.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of listeners; dispatch hands each one to the callback in the order they were added.
 */
public class ResultCallbacks<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void add(T listener) {
        listeners.add(listener);
    }

    public void dispatch(ResultCallback<T> callback) {
        for (T listener : listeners) {
            callback.onResult(listener);
        }
    }

    public void forEach(ResultCallback<T> callback) {
        dispatch(callback);
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }
}
