package lib.ui.password.lock;

/**
 * Process-wide lock state.
 */
public final class LockFlags {
    /**
     * Set once a password was verified or newly set in this process.
     */
    public static boolean unlocked;
}
