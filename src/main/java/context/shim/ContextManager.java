/*
 * Static facade over one opencensus ContextManager. The delegate is chosen once when this class
 * initializes: an OpenTelemetry-backed implementation is loaded by reflection, and
 * DefaultContextManager is used when that class is absent. current, getSpan and withSpan all
 * forward to that delegate, so the choice holds for as long as this class stays loaded. The
 * private constructor leaves the class usable only through its static methods.
 */
package context.shim;

import io.opencensus.internal.Provider;
import io.opencensus.trace.ContextHandle;
import io.opencensus.trace.Span;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ContextManager {

    private static final Logger logger = Logger.getLogger(ContextManager.class.getName());

    /**
     * Resolved once at class initialization with the opencensus ContextManager's class loader, so
     * every static method shares this single manager.
     */
    private static final io.opencensus.trace.ContextManager manager
            = loadManager(io.opencensus.trace.ContextManager.class.getClassLoader());

    private ContextManager() {
    }

    public static ContextHandle current() {
        return manager.currentContext();
    }

    public static Span getSpan(ContextHandle context) {
        return manager.getValue(context);
    }

    // Uses the OpenTelemetry shim when it can be loaded, else the built-in manager.
    private static io.opencensus.trace.ContextManager loadManager(ClassLoader classLoader) {
        try {
            // Passing true initializes the shim class right away, so its static initializers run
            // here. Only ClassNotFoundException is caught, so any other exception from loading or
            // from Provider.createInstance escapes during initialization of this class.
            Class<?> contextImpl =
                    Class.forName(
                            "io.opentelemetry.opencensusshim.OpenTelemetryContextManager", true, classLoader);
            return Provider.createInstance(contextImpl, io.opencensus.trace.ContextManager.class);
        } catch (ClassNotFoundException e) {
            // FINE level keeps the fallback out of the log under default logging settings, while
            // the exception is still kept for debugging.
            logger.log(
                    Level.FINE,
                    "Couldn't load full implementation for OpenTelemetry context manager, now loading original implementation.",
                    e);
        }
        return new DefaultContextManager();
    }

    public static ContextHandle withSpan(ContextHandle context, Span span) {
        return manager.withValue(context, span);
    }
}
