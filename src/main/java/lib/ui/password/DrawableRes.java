/*
 * Drawable ids for the lock view: two action backgrounds and two icons, each a constant taken from
 * R.
 */
package lib.ui.password;

import com.task.notes.R;

public final class DrawableRes {
    public static final int actionBackground = R.drawable.lock_view_action_bg;
    public static final int actionBackgroundDark = R.drawable.lock_view_action_bg_dark;
    public static final int iconNumber = R.drawable.lock_view_icon_number;
    public static final int iconPattern = R.drawable.lock_view_icon_pattern;
}
