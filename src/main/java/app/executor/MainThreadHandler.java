/*
 * Runs Runnables on the main looper and lets callers tag a post with a string key, so that a new
 * post under the same key removes the one still pending. KeyRegistry maps each key to an integer
 * message id. postDelayed removes any pending messages with that id before sending a new one.
 * handleMessage releases the id and then runs the Runnable, and cancel(String) releases the id and
 * removes its pending messages. The instance and the registry are both static, so every caller
 * shares one handler and one key table.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.common.CollectionUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 相同的Key只执行最后一次的事件
 */
public class MainThreadHandler extends Handler {
    private final static MainThreadHandler instance = new MainThreadHandler();
    private static final KeyRegistry keyRegistry = new KeyRegistry();
    /**
     * Next id for a new KeyEntry. It is incremented without its own lock, but KeyEntry is only
     * constructed inside getOrCreateId's synchronized block.
     */
    private static int nextId = 1;

    private MainThreadHandler() {
        super(Looper.getMainLooper());
    }

    public static MainThreadHandler getInstance() {
        return instance;
    }

    public static MainThreadHandler getHandler() {
        return instance;
    }

    /**
     * removeCallbacks matches a message's callback, not its obj. Runnables sent through
     * postDelayed(String, ...) travel in obj, so this does not remove them.
     */
    public void cancel(Runnable runnable) {
        removeCallbacks(runnable);
    }


    /**
     * An unknown key first gets an entry and then loses it at once. A null key maps to -2, so this
     * removes every pending null-key post.
     */
    public static void cancel(String key) {
        int id = keyRegistry.getOrCreateId(key);
        keyRegistry.removeId(id);
        instance.removeMessages(id);
    }

    /**
     * Every null key shares id -2, so null-key posts replace each other just like posts that share
     * a key.
     */
    public static void postDelayed(String key, Runnable runnable, long delay) {
        int id = keyRegistry.getOrCreateId(key);
        instance.removeMessages(id);
        Message msg = instance.obtainMessage(id, runnable);
        instance.sendMessageDelayed(msg, delay);
    }

    @Override
    public void handleMessage(Message msg) {
        // The id is released before running, so a post with this key made while it runs gets a
        // fresh id that later posts with the key still find and replace.
        keyRegistry.removeId(msg.what);
        if (msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
        }
    }

    /**
     * Keeps key-to-id entries in a list that is searched linearly under the list's own lock. An
     * entry lives from first use until its message is handled or the key is cancelled; replacing a
     * pending post keeps the same entry and id.
     */
    private static class KeyRegistry {
        private final List<KeyEntry> keys = new LinkedList<>();

        public int getOrCreateId(final String key) {
            if (key == null) {
                return -2;
            }
            synchronized (keys) {
                KeyEntry keyEntry = CollectionUtils.find(keys, new CollectionUtils.ItemMatcher<KeyEntry>() {
                    @Override
                    public boolean matches(KeyEntry item) {
                        return key.equals(item.getKey());
                    }
                });
                if (keyEntry == null) {
                    keyEntry = new KeyEntry(key);
                    keys.add(keyEntry);
                }
                return keyEntry.getId();
            }
        }

        /**
         * Removes the entry carrying this id. Ids are unique per entry, so at most one entry goes.
         */
        public void removeId(final int id) {
            synchronized (keys) {
                CollectionUtils.removeIf(keys, new CollectionUtils.ItemFilter<KeyEntry>() {
                    @Override
                    public boolean accept(KeyEntry item) {
                        return item.getId() == id;
                    }
                });
            }
        }
    }

    private static class KeyEntry {
        private final String key;
        private final int id;

        public KeyEntry(String key) {
            this.key = key;
            // Ids count up from 1 and are never reused, so they meet neither the -2 used for null
            // keys nor the what 0 of plain post(Runnable) messages, which removeMessages would drop.
            this.id = nextId++;
        }


        public int getId() {
            return id;
        }

        public String getKey() {
            return key;
        }
    }
}
