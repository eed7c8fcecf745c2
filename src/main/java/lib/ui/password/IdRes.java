/*
 * View ids of the lock view layouts, given names in this package. Each constant holds the same
 * value as the R.id it is taken from, so it can go straight to findViewById. It has to name a view
 * that exists in whichever lock layout is inflated.
 */
package lib.ui.password;

import com.task.notes.R;

public final class IdRes {
    public static final int tip = R.id.lock_view_tip;
    public static final int message = R.id.lock_view_message;
    public static final int patternLockView = R.id.lock_view_pattern;
    public static final int numberContainer = R.id.lock_view_number_container;
    public static final int numberPwdView = R.id.lock_view_number_pwd;
    public static final int numberLockView = R.id.lock_view_number_keys;
    public static final int switchMode = R.id.lock_view_switch_mode;
    public static final int icon = R.id.lock_view_icon;
    public static final int subtitle = R.id.lock_view_subtitle;
    public static final int action = R.id.lock_view_action;
    public static final int forgetPassword = R.id.lock_view_forget_password;
}
