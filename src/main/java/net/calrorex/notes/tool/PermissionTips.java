package net.calrorex.notes.tool;

import android.app.Activity;

import com.lb.library.dialog.common.DialogConfig;
import com.task.notes.R;

public class PermissionTips {

    /**
     * Texts of the storage permission dialogs; callers may replace the message.
     */
    public static DialogConfig createDialogConfig(Activity activity) {
        DialogConfig config = new DialogConfig();
        config.message = activity.getString(R.string.permissions_storage_msg);
        config.positiveText = activity.getString(R.string.confirm);
        config.negativeText = activity.getString(R.string.cancel);
        return config;
    }
}
