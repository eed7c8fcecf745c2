/*
 * ThemeManager tries a caller's ViewThemer before the provider's, and stops at true.
 */
package app.event;

import android.view.View;

/**
 * 根据View的tag为其应用主题，返回true表示已处理。
 */
public interface ViewThemer {
    boolean applyTo(Theme theme, Object tag, View view);
}
