/*
 * Measures the soft keyboard by showing an invisible, zero-width, full-height PopupWindow in
 * adjust-resize mode. When the keyboard opens, the popup's FrameLayout is re-laid out shorter, and
 * its onLayout triggers notifyListeners. That compares the popup's height with the insets of the
 * activity's root layout and sends the keyboard height and orientation to every registered
 * listener. showPopup does nothing until the root layout has a window token. keyboardShown stays
 * false until the first layout pass.
 */
package com.prisario.richeditorlibrary.editor;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.task.notes.R;

import utils.DensityUtils;

import app.common.AppUtils;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.view.EditTranslucentBarLinearLayout;

public class KeyboardPopup extends PopupWindow {

    public interface KeyboardListener {
        void onKeyboardChanged(int keyboardHeight, int orientation);
    }

    private Activity activity;
    /**
     * Threshold for the case with no bottom inset: any leftover height up to this is treated as no
     * keyboard. It is the navigation bar height, or 100dp when that height is 0.
     */
    private int minKeyboardHeight;
    private View contentView;
    private EditTranslucentBarLinearLayout rootLayout;
    private boolean keyboardShown;
    private final List<KeyboardListener> listeners = new ArrayList<>();

    public KeyboardPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        int navBarHeight = AppUtils.getNavigationBarHeight(activity, 0);
        if (navBarHeight > 0) {
            minKeyboardHeight = navBarHeight;
        } else {
            minKeyboardHeight = DensityUtils.dpToPx(activity, 100F);
        }
        // Inset values are read from this view, so the activity layout must contain
        // R.id.root_layout.
        rootLayout = activity.findViewById(R.id.root_layout);
        contentView = new FrameLayout(activity) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                // computeKeyboardHeight reads contentView, so listeners are notified only once the
                // field is assigned.
                if (contentView != null) {
                    notifyListeners();
                }
            }
        };
        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Zero width keeps the popup from covering anything, while the full height lets it follow
        // the resized window.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Leftover height is the root height minus both insets minus the popup height. Example: root
     * 2000, top inset 80, popup 1100, bottom inset 0 gives 820, which is above the threshold, so
     * 820 is reported. When the keyboard is closed and the popup fills the space, the leftover is
     * 0. With a bottom inset of 120, a leftover of 120 or less is only the inset and gives 0.
     */
    private int computeKeyboardHeight() {
        int rootHeight = rootLayout.getHeight();
        int topInset = rootLayout.getTopInset();
        int bottomInset = rootLayout.getBottomInset();
        int remainHeight = rootHeight - topInset - contentView.getHeight() - bottomInset;
        if (bottomInset > 0) {
            if (remainHeight <= bottomInset) {
                return 0;
            }
        } else if (remainHeight <= minKeyboardHeight) {
            return 0;
        }
        return remainHeight;
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void notifyListeners() {
        int orientation = getOrientation();
        int keyboardHeight = computeKeyboardHeight();
        // Updated before listeners run, so a listener calling isKeyboardShown sees the new state.
        keyboardShown = keyboardHeight > 0;
        for (KeyboardListener listener : listeners) {
            listener.onKeyboardChanged(keyboardHeight, orientation);
        }
    }

    public void addListener(KeyboardListener listener) {
        // A listener already registered is not added twice, so it is called once per layout.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void showPopup() {
        // showAtLocation needs an attached window, so the call is skipped until the root layout
        // has a token, and also while the popup is already showing.
        if (!isShowing() && rootLayout.getWindowToken() != null) {
            showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void removeListener(KeyboardListener listener) {
        listeners.remove(listener);
    }
}
