package walldebug;

/**
 * Debug switch of the app wall; when on, the wall classes log their steps.
 */
public class DebugConfig {
    private static volatile boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        DebugConfig.debug = debug;
    }
}
