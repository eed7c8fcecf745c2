package ui.dialog;

import net.calrorex.notes.activity.base.BaseActivity;

/**
 * Themed dialog of the screens: a centered BaseBottomSheetDialog that its activity tracks while it
 * is shown.
 */
public abstract class ThemedDialog extends BaseBottomSheetDialog {

    public ThemedDialog(BaseActivity activity) {
        super(activity);
    }
}
