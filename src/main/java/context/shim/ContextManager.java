package context.shim;

import f9.k_2;
import f9.l_2;
import f9.q_2;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ContextManager {

    private static final Logger logger = Logger.getLogger(ContextManager.class.getName());

    /**
     * Resolved once at class initialization with l_2's class loader, so every static method shares
     * this single manager.
     */
    private static final l_2 manager
            = loadManager(l_2.class.getClassLoader());

    private ContextManager() {
    }

    public static k_2 current() {
        return manager.c();
    }

    public static q_2 getSpan(k_2 context) {
        return manager.a(context);
    }

    // Uses the OpenTelemetry shim when it can be loaded, else the built-in manager.
    private static l_2 loadManager(ClassLoader classLoader) {
        try {
            Class<?> contextImpl =
                    Class.forName(
                            "io.opentelemetry.opencensusshim.OpenTelemetryContextManager", true, classLoader);
            return e9.a_2.a(contextImpl, l_2.class);
        } catch (ClassNotFoundException e) {
            logger.log(
                    Level.FINE,
                    "Couldn't load full implementation for OpenTelemetry context manager, now loading original implementation.",
                    e);
        }
        return new DefaultContextManager();
    }

    public static k_2 withSpan(k_2 context, q_2 span) {
        return manager.b(context, span);
    }
}
