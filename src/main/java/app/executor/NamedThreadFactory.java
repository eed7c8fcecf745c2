/*
 * Creates threads named with the given prefix, a dash and a counter that starts at 0, giving names
 * such as l-io-0, then l-io-1.
 */
package app.executor;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

    private String prefix;
    private int threadCount;

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        return new Thread(r, prefix + "-" + threadCount++);
    }
}
