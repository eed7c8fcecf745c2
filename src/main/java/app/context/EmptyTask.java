/*
 * A Runnable whose run does nothing, usable as a no-op task.
 */
package app.context;

class EmptyTask implements Runnable {
    @Override
    public void run() {

    }
}
