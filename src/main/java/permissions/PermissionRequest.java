/*
 * Holds the activity, request code, permission names and two optional dialog choices of one
 * runtime permission request, gathered by the nested Builder and read by
 * PermissionUtils.requestPermissions. The private constructor means a request can only come from
 * Builder.build.
 */
package permissions;

import android.app.Activity;

import com.lb.library.dialog.common.DialogConfig;

/**
 * One runtime permission request. A dialog factory shows its guide before the system prompt; a
 * dialog config shows a rationale only when the system says one is due.
 */
public class PermissionRequest {
    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final DialogConfig dialogConfig;
    private final PermissionDialogFactory dialogFactory;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.dialogConfig = builder.dialogConfig;
        this.dialogFactory = builder.dialogFactory;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Hands out a copy, so a caller editing the returned array does not change the names this
     * request asks for.
     */
    public String[] getPermissions() {
        return permissions.clone();
    }

    public DialogConfig getDialogConfig() {
        return dialogConfig;
    }

    public PermissionDialogFactory getDialogFactory() {
        return dialogFactory;
    }

    public static class Builder {
        private final Activity activity;
        private int requestCode;
        private final String[] permissions;
        private DialogConfig dialogConfig;
        private PermissionDialogFactory dialogFactory;

        /**
         * The varargs array is kept as passed; with no names it is empty, and hasPermissions then
         * reports true without asking.
         */
        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /**
         * Replaces the code given to the constructor; the code returns through
         * onRequestPermissionsResult and dispatchResult to tell requests apart.
         */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setDialogConfig(DialogConfig dialogConfig) {
            this.dialogConfig = dialogConfig;
            return this;
        }

        public Builder setDialogFactory(PermissionDialogFactory dialogFactory) {
            this.dialogFactory = dialogFactory;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
