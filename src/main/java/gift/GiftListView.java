package gift;

import app.executor.MainThreadHandler;
import app.wall.AppWallDataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands gift data changes and network load begin/end on to the registered listeners, always on
 * the main thread, as changes may be reported from the IO executor.
 */
public class GiftListView {
    private final List<AppWallDataSource.DataChangeListener> dataChangeListeners = new CopyOnWriteArrayList<>();
    private final List<AppWallDataSource.AppWallStateListener> stateListeners = new CopyOnWriteArrayList<>();

    public void addDataChangeListener(AppWallDataSource.DataChangeListener listener) {
        if (listener != null && !dataChangeListeners.contains(listener)) {
            dataChangeListeners.add(listener);
        }
    }

    public void removeDataChangeListener(AppWallDataSource.DataChangeListener listener) {
        dataChangeListeners.remove(listener);
    }

    public void addStateListener(AppWallDataSource.AppWallStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(AppWallDataSource.AppWallStateListener listener) {
        stateListeners.remove(listener);
    }

    public void notifyDataChanged() {
        MainThreadHandler.getInstance().post(() -> {
            for (AppWallDataSource.DataChangeListener listener : dataChangeListeners) {
                listener.onDataChanged();
            }
        });
    }

    /**
     * A load from the server began: the state listeners show their loading state.
     */
    public void onLoadBegin() {
        MainThreadHandler.getInstance().post(() -> {
            for (AppWallDataSource.AppWallStateListener listener : stateListeners) {
                listener.onShow();
            }
        });
    }

    public void onLoadEnd() {
        MainThreadHandler.getInstance().post(() -> {
            for (AppWallDataSource.AppWallStateListener listener : stateListeners) {
                listener.onHide();
            }
        });
    }
}
