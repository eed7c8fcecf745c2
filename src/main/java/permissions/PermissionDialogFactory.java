package permissions;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Builds the dialog shown before a permission request (again = false) or, after a denial, the one
 * that leads to the app's settings page (again = true). Each listener must dismiss the dialog.
 */
public interface PermissionDialogFactory {
    Dialog createDialog(Activity activity, boolean again, DialogInterface.OnClickListener allowListener, DialogInterface.OnClickListener cancelListener);
}
