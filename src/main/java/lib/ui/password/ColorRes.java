/*
 * The one color id the lock view reads, named in its package.
 */
package lib.ui.password;

import com.task.notes.R;

public final class ColorRes {
    public static final int textNormal = R.color.text_normal_color;
}
