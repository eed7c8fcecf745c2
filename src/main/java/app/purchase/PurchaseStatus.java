package app.purchase;

/**
 * The answer of one permission check: the check code and its state (0 allowed, 1 refused, so the
 * user must allow it in the system settings, 2 not known yet).
 */
public class PurchaseStatus {
    private final int code;
    private final int state;

    public PurchaseStatus(int code, int state) {
        this.code = code;
        this.state = state;
    }

    public int getCode() {
        return code;
    }

    public int getState() {
        return state;
    }
}
