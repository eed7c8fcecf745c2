/*
 * Holds fixed int constants set once in a static initializer; InAppUpdateManager passes some of
 * them to ToastUtils.show when the install state changes.
 */
package app.update;

public final class UpdateStatusMessageIds {

    public static final int unknownStatusMessage;
    public static final int downloadingMessage;
    public static final int installingMessage;
    public static final int pendingMessage;

    static {
        unknownStatusMessage = 2131363200;
        downloadingMessage = 2131363201;
        installingMessage = 2131363202;
        pendingMessage = 2131363203;
    }
}
