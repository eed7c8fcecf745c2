/*
 * Closes a Closeable the way try-with-resources does. With no pending throwable, a close error
 * propagates; otherwise it is added as suppressed to that throwable. A null closeable is ignored.
 */
package util.io;

import java.io.Closeable;
import java.io.IOException;

public final class IoCloser {

    public static final void closeWithSuppressed(Closeable closeable, Throwable throwable) throws IOException {

        if (closeable != null) {

            if (throwable == null) {

                closeable.close();
            } else {

                try {

                    closeable.close();
                } catch (Throwable closeException) {

                    throwable.addSuppressed(closeException);
                }
            }
        }
    }
}
