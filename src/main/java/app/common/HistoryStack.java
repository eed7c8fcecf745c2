/*
 * Keeps bounded undo and redo histories of E snapshots supplied by a listener. push records the
 * state from before a change and empties the redo history. undo and redo each pop one entry, save
 * the listener's current snapshot on the other stack, and then pass the popped entry to
 * listener.apply. After every change, onStateChanged receives whether undo and redo are possible.
 */
package app.common;

import java.util.LinkedList;

public final class HistoryStack<E> {
    private final LinkedList<E> undoStack = new LinkedList<>();
    private final LinkedList<E> redoStack = new LinkedList<>();
    private HistoryListener<E> listener;
    /**
     * Set once the oldest undo entry has been dropped to stay within capacity; only clear resets
     * it.
     */
    private boolean overflowed;
    private int capacity;


    /**
     * Call this before applying a change, passing the state to return to. A new edit makes the old
     * redo path invalid, so the redo path is discarded. The newest entry sits at the head; with
     * capacity 16, the 17th push drops the oldest entry from the tail.
     */
    public void push(E obj) {
        if (!redoStack.isEmpty())
            redoStack.clear();
        undoStack.push(obj);
        if (undoStack.size() > capacity) {
            overflowed = true;
            undoStack.removeLast();
        }
        notifyListener();
    }

    public interface HistoryListener<E> {
        E snapshot();

        void apply(E obj);

        void onStateChanged(boolean canUndo, boolean canRedo);
    }

    public HistoryStack(HistoryListener<E> listener) {
        this(listener, 128);
    }

    /**
     * Capacities under 16 are raised to 16, so a request for 5 still keeps 16 entries.
     */
    public HistoryStack(HistoryListener<E> listener, int capacity) {
        this.listener = listener;
        this.capacity = capacity;
        if (capacity < 16)
            this.capacity = 16;
    }

    public void clear() {
        overflowed = false;
        redoStack.clear();
        undoStack.clear();
        notifyListener();
    }

    public boolean isOverflowed() {
        return overflowed;
    }

    public boolean isEmpty() {
        return undoStack.isEmpty() && redoStack.isEmpty();
    }

    /**
     * True when everything has been undone but a redo is still possible.
     */
    public boolean isUndoExhausted() {
        return undoStack.isEmpty() && !redoStack.isEmpty();
    }

    public void notifyListener() {
        boolean canUndo = !undoStack.isEmpty();
        boolean canRedo = !redoStack.isEmpty();
        HistoryListener<E> listener = this.listener;
        if (listener != null)
            listener.onStateChanged(canUndo, canRedo);
    }

    /**
     * The current state is snapshotted before apply so that a following undo can return to it. If
     * apply ran first, the snapshot would already show the redone state.
     */
    public void redo() {
        if (!redoStack.isEmpty()) {
            E e = redoStack.pop();
            undoStack.push(listener.snapshot());
            listener.apply(e);
            notifyListener();
        }
    }

    public void undo() {
        if (!undoStack.isEmpty()) {
            E e = undoStack.pop();
            redoStack.push(listener.snapshot());
            listener.apply(e);
            notifyListener();
        }
    }
}
