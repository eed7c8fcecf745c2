/*
 * Holds one HttpURLConnection and closes it through IoUtils.close when run, so the close can be
 * scheduled like any other task.
 */
package app.async;

import app.common.IoUtils;

import java.net.HttpURLConnection;

public class ConnectionRunnable implements Runnable {
    private final HttpURLConnection connection;

    public ConnectionRunnable(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        IoUtils.close(connection);
    }
}
