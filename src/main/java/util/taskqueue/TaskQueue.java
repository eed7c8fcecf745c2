/*
 * Holds keyed Runnable tasks in insertion order and runs them first-in first-out. Enqueueing can
 * first drop earlier tasks with the same key, so a key can keep only its newest task.
 */
package util.taskqueue;

import app.common.CollectionUtils;

import java.util.LinkedList;
import java.util.List;

public class TaskQueue {

    private final List<KeyedTask> tasks = new LinkedList<>();

    /**
     * Base for queued work; the key lets removeByKey and enqueue find related tasks.
     */
    public abstract static class KeyedTask implements Runnable {
        private final String key;

        public KeyedTask(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public void removeByKey(final  String key){
        CollectionUtils.removeIf(tasks, new CollectionUtils.Filter<KeyedTask>() {
            @Override
            public boolean test(KeyedTask t) {
                // Calls equals on the given key, so matching is by string value, not identity.
                return key.equals(t.getKey());
            }
        });
    }

    /**
     * With removeSame, earlier tasks of that key are dropped and the new one goes to the tail:
     * [a1, b2] plus a3 gives [b2, a3].
     */
    public void enqueue(KeyedTask task, boolean removeSame) {
        if (removeSame) {
            removeByKey(task.getKey());
        }
        tasks.add(task);
    }

    public void clear() {
        tasks.clear();
    }

    /**
     * Each task is removed before it runs, so tasks queued during a run are also run in this loop,
     * and a task that calls clear stops it.
     */
    public void runAll() {
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }

    }

}
