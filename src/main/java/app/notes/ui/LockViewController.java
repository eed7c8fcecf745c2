/*
 * Coordinates a pattern lock view and a number lock view that share one area. patternMode picks
 * which one is visible and which one the reset, error and success methods act on; it is false
 * until setPatternMode is called. Completion and too-short events from both views are forwarded to
 * the LockListener. applyColorTheme is a per-view theme handler for the tags "lockText",
 * "numPwdItem" and "numButton". It returns true when it handled the tag. The number view's state
 * is read from the saved Bundle at construction and written back by restoreNumberState.
 */
package app.notes.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.task.notes.R;

import app.common.ColorUtils;
import utils.ViewUtils;

import app.event.Theme;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.view.lock.NumberLockView;
import net.calrorex.notes.view.lock.PatternLockView;

public class LockViewController implements PatternLockView.OnPatternListener, NumberLockView.OnCompleteListener {

    private final PatternLockView patternView;
    private final NumberLockView numberView;
    private final LockListener listener;
    private final BaseActivity activity;
    private boolean patternMode;

    public LockViewController(BaseActivity activity, Bundle savedInstanceState, View contentView, LockListener listener) {
        this.activity = activity;
        this.listener = listener;
        patternView = contentView.findViewById(R.id.lock_pattern);
        numberView = contentView.findViewById(R.id.lock_number);
        patternView.setOnCompleteListener(this);
        numberView.setOnCompleteListener(this);
        // Only the number view is restored; the pattern view starts empty after recreation.
        if (savedInstanceState != null)
            numberView.restoreState(savedInstanceState);
    }

    /**
     * Disables input in the active view only; the hidden view is left as it is.
     */
    public void onPatternOrNumberReset() {
        if (patternMode) {
            patternView.setInputEnabled(false);
        } else {
            numberView.setCanClick(false);
        }
    }

    public boolean applyColorTheme(Theme theme, Object tagText, View view) {
        if ("lockText".equals(tagText)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightMode() ? 0xFF000000 : 0xFFFFFFFF);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.isLightMode() ? 0xFF6E6E6E : 0xFFFFFFFF);
            }
            return true;
        }
        if ("numPwdItem".equals(tagText)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.isLightMode() ? 0x80000000 : 0x80FFFFFF);
            } else {
                view.setBackgroundColor(theme.isLightMode() ? 0x80000000 : 0x80FFFFFF);
            }
            return true;
        }
        if ("numButton".equals(tagText)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.isLightMode() ? 0xFF000000 : 0x8AFFFFFF);
                // The accent-colored selector background is set only on ImageView number buttons.
                // Other views with this tag are reported as handled but left unchanged.
                ViewUtils.setBackground(view, ColorUtils.createSelector(0, theme.getAccentColor()));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onComplete(String pattern) {
        // Both lock views report through this one method, so the listener can only tell which view
        // produced the string through isPatternMode.
        if (listener != null)
            listener.onComplete(pattern);
    }

    public boolean isPatternMode() {
        return patternMode;
    }

    /**
     * In pattern mode the pattern is always cleared, and input is re-enabled only when canRetry is
     * true. In number mode nothing changes unless canRetry is true.
     */
    public void onLockError(boolean canRetry) {
        if (patternMode) {
            patternView.clearPattern();
            if (canRetry) {
                patternView.setInputEnabled(true);
            }
        } else {
            if (canRetry) {
                numberView.reset();
            }
        }
    }

    /**
     * Leaves the active view empty with input disabled, unlike clearLock, which re-enables the
     * pattern view.
     */
    public void resetLock() {
        if (patternMode) {
            patternView.clearPattern();
            patternView.setInputEnabled(false);
        } else {
            numberView.reset();
            numberView.setCanClick(false);
        }
    }

    /**
     * Writes the number view's state into the given Bundle through saveState; the constructor
     * reads it back with restoreState.
     */
    public void restoreNumberState(Bundle savedInstanceState) {
        if (numberView != null)
            numberView.saveState(savedInstanceState);
    }

    public void applyTheme(Theme theme) {
        // The unselected dot color is fixed, while the selected dots and the connecting line
        // follow the theme's link color.
        patternView.setDefaultColor(0xFF999999);
        patternView.setSelectedColors(theme.getLinkColor(), theme.getLinkColor());
        patternView.setLineColor(theme.getLinkColor());
    }

    public void onLockSuccess() {
        if (patternMode) {
            patternView.clearPattern();
            patternView.setInputEnabled(true);
        } else {
            numberView.reset();
        }
    }

    /**
     * Acts on both views whatever patternMode is, leaving the pattern view accepting input.
     */
    public void clearLock() {
        patternView.setInputEnabled(true);
        patternView.clearPattern();
        numberView.reset();
    }

    @Override
    public void onTooShort(int steps) {
        if (listener != null)
            listener.onTooShort(steps);
    }

    public void setPatternMode(boolean patternMode) {
        // INVISIBLE rather than GONE keeps the hidden view's size, so switching modes does not
        // move the surrounding layout.
        this.patternMode = patternMode;
        if (patternMode) {
            patternView.setVisibility(View.VISIBLE);
            numberView.setVisibility(View.INVISIBLE);
        } else {
            patternView.setVisibility(View.INVISIBLE);
            numberView.setVisibility(View.VISIBLE);
        }
    }

    public interface LockListener extends PatternLockView.OnPatternListener, NumberLockView.OnCompleteListener {
    }
}
