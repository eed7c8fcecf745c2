/*
 * Hosts a subclass's content inside a full-screen dialog whose visible part is a CornerFrameLayout
 * driven by BottomSheetBehavior. onCreateView inflates the frame, makes the sheet hideable only
 * when both isHideableSheet and isCancelable allow it, applies optional corner radii and adds the
 * createContentView result at the bottom. That content is sized by getContentWidth and
 * getContentHeight, and the sizes are reapplied when orientation flips. The dialog closes after a
 * touch on the outside area, the accessibility dismiss action, or the sheet reaching STATE_HIDDEN,
 * which sheetCallback turns into dismissAnimated. The callback is added in onCreateView and
 * removed in onDestroyView.
 */
package app.fragment.sheet;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.android.ijoysoftlib.view.square.CornerFrameLayout;
import com.lb.library.view.InterceptTouchCoordinatorLayout;

import app.ids.common.LayoutIds;
import app.ids.common.ViewIds;
import utils.ScreenUtils;

public abstract class BaseBottomSheetFragment<T extends BActivity> extends BaseDialogFragment<T> {
    protected FrameLayout root;
    protected InterceptTouchCoordinatorLayout coordinatorLayout;
    protected CornerFrameLayout cornerLayout;
    protected BottomSheetBehavior<FrameLayout> behavior;
    protected View contentView;
    protected boolean collapseOnBack;

    /**
     * -1 equals MATCH_PARENT; the window always fills the screen, and final keeps subclasses
     * sizing only the content.
     */
    @Override
    protected final int getDialogHeight(Configuration configuration) {
        return -1;
    }

    @Override
    protected final int getDialogWidth(Configuration configuration) {
        return -1;
    }

    @Override
    protected final boolean isFullScreen() {
        return true;
    }

    /**
     * Window animation is off by default; getAnimationView points at the sheet instead.
     */
    @Override
    protected boolean isWindowAnimationDisabled() {
        return true;
    }

    /**
     * With collapseOnBack on a hideable sheet, dismissal takes two steps. First the sheet is hidden, then the
     * STATE_HIDDEN callback calls this again and reaches super. If the sheet is already hidden,
     * setting the same state would fire no callback, so it dismisses directly.
     */
    @Override
    protected void dismissAnimated() {
        if (behavior == null || !collapseOnBack || !behavior.isHideable()) {
            super.dismissAnimated();
            return;
        }
        // hide the sheet first; the hidden-state callback then dismisses
        if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.dismissAnimated();
        }
    }

    protected float[] getCornerRadii() {
        return null;
    }

    protected int getContentWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getContentHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected boolean isHideableSheet() {
        return true;
    }

    /**
     * On first setup the sheet opens expanded, and skipCollapsed sends a downward drag on a
     * hideable sheet straight to hidden; orientation changes leave the state alone.
     */
    protected void setupBehavior(BottomSheetBehavior<FrameLayout> behavior, boolean landscape, boolean fromOrientationChange) {
        if (!fromOrientationChange) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(Integer.MAX_VALUE);
            behavior.setSkipCollapsed(true);
        }
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        if (behavior != null) {
            setupBehavior(behavior, landscape, true);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        boolean landscape = ScreenUtils.isLandscape(configuration);
        // Reads this.landscape before super is called, and only resizes once content exists.
        if (this.landscape != landscape && contentView != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.width = getContentWidth(configuration);
            params.height = getContentHeight(configuration);
            contentView.setLayoutParams(params);
        }
        super.onConfigurationChanged(configuration);
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle);

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent because the frame is returned as the dialog's whole view.
        root = (FrameLayout) inflater.inflate(LayoutIds.firstId, null);
        coordinatorLayout = root.findViewById(ViewIds.coordinator);
        // Only non-hideable sheets ask the coordinator to intercept touches.
        coordinatorLayout.setInterceptTouchEvent(!isHideableSheet());
        cornerLayout = root.findViewById(ViewIds.bottomSheet);
        behavior = BottomSheetBehavior.from(cornerLayout);
        // setCancelable keeps this in sync later, but only for hideable sheets.
        behavior.setHideable(isHideableSheet() && isCancelable());
        behavior.addBottomSheetCallback(sheetCallback);
        setupBehavior(behavior, landscape, false);
        float[] corners = getCornerRadii();
        if (corners != null) {
            cornerLayout.setRadiusArray(corners);
        }
        contentView = createContentView(inflater, cornerLayout, bundle);
        // Content that createContentView already attached is kept as is; otherwise it is added
        // bottom-aligned with the hook sizes.
        if (contentView.getParent() == null) {
            Configuration configuration = activity.getResources().getConfiguration();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getContentWidth(configuration), getContentHeight(configuration));
            params.gravity = Gravity.BOTTOM;
            cornerLayout.addView(contentView, params);
        }
        // The outside area consumes every touch. It dismisses only when cancelable, resumed and
        // set to cancel on outside touch, and allows state loss so a saved state does not throw.
        root.findViewById(ViewIds.touchOutside).setOnTouchListener((v, event) -> {
            if (isCancelable() && isResumed() && isCanceledOnTouchOutside()) {
                dismissAllowingStateLoss();
            }
            return true;
        });
        // The sheet consumes its own touches so they do not reach views behind it.
        cornerLayout.setOnTouchListener((v, event) -> true);
        // Exposes a dismiss action to accessibility services only while the dialog is cancelable.
        ViewCompat.setAccessibilityDelegate(cornerLayout, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (isCancelable()) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                    info.setDismissable(true);
                } else {
                    info.setDismissable(false);
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && isCancelable()) {
                    dismissAllowingStateLoss();
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        if (behavior != null) {
            behavior.removeBottomSheetCallback(sheetCallback);
        }
        super.onDestroyView();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // A non-hideable sheet never becomes hideable through this call.
        if (behavior != null && isHideableSheet()) {
            behavior.setHideable(cancelable);
        }
    }

    @Override
    protected View getAnimationView(View view) {
        return cornerLayout;
    }

    /**
     * A drag to hidden and the first step of collapseOnBack both end in STATE_HIDDEN, and this
     * callback turns that into dismissAnimated.
     */
    protected final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismissAnimated();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
}
