// Stands in for the maker's in-house ad SDK's ad-choice dialog settings, not served here.
package app.dialog;

public class AdDialogConfig {
    private boolean cancelable;
    private AdChoiceListener listener;

    public AdDialogConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AdDialogConfig setListener(AdChoiceListener listener) {
        this.listener = listener;
        return this;
    }
}
