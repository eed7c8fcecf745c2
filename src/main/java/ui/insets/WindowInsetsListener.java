/*
 * Callback that receives window insets so the implementer can apply them.
 */
package ui.insets;

import android.view.WindowInsets;

public interface WindowInsetsListener {

    void applyInsets(WindowInsets insets);
}
