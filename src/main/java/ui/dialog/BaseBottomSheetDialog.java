/*
 * Base Dialog whose window geometry, background, dim and animation come from overridable hooks
 * applied in onStart. onCreate builds the content view with createContentView and themes it
 * through ThemeManager, which uses applyTo. The constructor registers the dialog as its own
 * dismiss listener, so onDismiss can remove it from the activity's selected items before
 * forwarding to any caller listener. show adds it to that activity first, the other half of the
 * same bookkeeping. isBottomSheet switches between a full-width bottom sheet and a centered dialog
 * sized at a 0.9 width ratio.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;

import com.task.notes.R;

import app.event.Theme;
import app.event.ThemeManager;
import app.event.ViewThemer;

import util.ColorUtil;
import app.common.ColorUtils;
import utils.ColorUtils2;
import utils.EditTextUtils;
import app.util.Logger2;
import utils.ScreenUtils;
import utils.StatusBarHelper;
import utils.ViewUtils;

import net.calrorex.notes.activity.base.BaseActivity;

public abstract class BaseBottomSheetDialog extends Dialog implements ViewThemer, DialogInterface.OnDismissListener {
    /**
     * Set by the constructor; supplies resources, the layout inflater and the selected-item
     * bookkeeping.
     */
    protected BaseActivity activity;
    protected View contentView;
    /**
     * Holds the listener callers pass to setOnDismissListener; the Dialog's own listener slot
     * keeps pointing at this instance.
     */
    private DialogInterface.OnDismissListener dismissListener;


    /**
     * The fallback loads the white dialog shape drawable from the activity's resources, so
     * activity must already be set, which the constructor guarantees.
     */
    protected Drawable createBackground() {
        if (isThemeApplied())
            return ThemeManager.getInstance().getTheme().getPopupBackground();
        return ResourcesCompat.getDrawable(activity.getResources(), R.drawable.shape_dialog_bg_w, null);
    }

    /**
     * applyLayoutParams copies this into the window attributes; 0.35 dims what lies behind the
     * dialog by about a third.
     */
    protected float getDimAmount() {
        return 0.35f;
    }

    protected int getGravity() {
        if (isBottomSheet())
            return Gravity.BOTTOM;
        return Gravity.CENTER;
    }

    /**
     * Uses the DialogThemeOriginal style and otherwise behaves like the two-argument constructor.
     */
    public BaseBottomSheetDialog(BaseActivity context) {
        this(context, R.style.DialogThemeOriginal);
    }

    /**
     * Same namespace scheme as BaseBottomDialog, but mapped to icon, subtitle, title, secondary
     * and separator colors. A name not handled here, such as dialogDivider, returns false.
     */
    @Override
    public boolean applyTo(Theme theme, Object namespace, View view) {
        if ("dialogTitle".equals(namespace)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getIconColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorStateList.valueOf(theme.getIconColor()));
                // A ripple is added only when the icon is clickable, so static icons keep their
                // background.
                if (view.hasOnClickListeners())
                    ViewUtils.setBackground(view, ColorUtils.createRipple(0, theme.getTitleColor()));
            }
            return true;
        }
        if ("dialogMessage".equals(namespace)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSubtitleColor());
            } else if (view instanceof ImageView) {
                if (Logger2.DEBUG) {
                    Log.e("BaseBottomDialog", "interpretTag:" + theme.getSubtitleColor());
                }
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorStateList.valueOf(theme.getSubtitleColor()));
                if (view.hasOnClickListeners())
                    ViewUtils.setBackground(view, ColorUtils.createRipple(0, theme.getTitleColor()));
            }
            return true;
        }
        if ("dialogButton".equals(namespace)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getLinkColor());
                // The selector drawn with the title color replaces the button's background.
                ViewUtils.setBackground(view, ColorUtils.createSelector(0, theme.getTitleColor()));
            }
            return true;
        }
        if ("dialogItemBackground".equals(namespace)) {
            ViewUtils.setBackground(view, ColorUtils.createSelector(0, theme.getTitleColor()));
            return true;
        }
        if ("dialogItem".equals(namespace)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getIconColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorStateList.valueOf(theme.getIconColor()));
            }
            return true;
        }
        if ("dialogSelectBox".equals(namespace)) {
            if (view instanceof ImageView) {
                // The state-to-color mapping of the two colors is decided by
                // ColorUtils2.createColorStateList.
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtils2.createColorStateList(theme.getSecondaryColor(), theme.getLinkColor()));
            }
            return true;
        }
        if ("dialogDividerColor".equals(namespace)) {
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getSeparatorColor()));
            } else {
                view.setBackgroundColor(theme.getSeparatorColor());
            }
            return true;
        }
        // A view in this namespace must be an EditText; anything else throws ClassCastException on
        // the cast.
        if ("dialogEditText".equals(namespace)) {
            EditTextUtils.tintEditText((EditText) view, theme.getIconColor(), theme.getLinkColor());
            return true;
        }
        return false;
    }

    /**
     * Defaults to WRAP_CONTENT. The configuration is passed in so subclasses can size by
     * orientation or screen.
     */
    protected int getHeight(Configuration configuration) {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Read by isFlagEnabled and passed to StatusBarHelper in applyWindowStyle.
     */
    public int getFlags() {
        return 0;
    }

    /**
     * -1 means "leave the window's soft input mode as it is"; applyLayoutParams only writes other
     * values.
     */
    protected int getSoftInputMode() {
        return -1;
    }

    protected int getWindowFlags() {
        return 0;
    }

    /**
     * A bottom sheet fills the width. A centered dialog takes the width ScreenUtils computes for a
     * 0.9 ratio of the current configuration.
     */
    protected int getWidth(Configuration configuration) {
        if (isBottomSheet()) return ViewGroup.LayoutParams.MATCH_PARENT;
        return ScreenUtils.getWidthByRatio(activity, configuration, 0.9f);
    }

    protected int getAnimationStyle() {
        if (isBottomSheet()) return R.style.BottomDialogAnim;
        return R.style.DialogAnim;
    }

    protected boolean isBottomSheet() {
        return false;
    }

    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    public boolean isFlagEnabled() {
        return ColorUtil.hasFlag(getFlags());
    }

    public boolean isStatusBarTransparent() {
        return false;
    }
    /**
     * Final, so subclasses supply views only through createContentView. A null result leaves the
     * dialog with no content and skips theming.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Inflated with the activity's inflater rather than the dialog's own.
        contentView = createContentView(activity.getLayoutInflater(), savedInstanceState);
        if (contentView != null) {
            setContentView(contentView);
            applyTheme(contentView, savedInstanceState);
        }
    }

    public View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Removal mirrors the addSelectedItem in show; the external listener, if any, runs afterwards.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity != null)
            activity.removeSelectedItem(this);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * The window attributes are rebuilt on every start, so the hook values are read again each
     * time the dialog is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                applyLayoutParams(attributes);
                // The attributes are changed in place by applyLayoutParams, but they take effect
                // only once written back here.
                window.setAttributes(attributes);
            }
            window.setBackgroundDrawable(createBackground());
            applyWindowStyle(window);
        }
        setCanceledOnTouchOutside(isCanceledOnTouchOutside());
    }

    /**
     * Overridden so a caller's listener never replaces this instance in the Dialog. Passing null
     * clears only the caller's listener.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void show() {
        // The registration happens before super.show, so the activity already tracks the dialog
        // while it appears.
        if (activity != null)
            activity.addSelectedItem(this);
        super.show();
    }

    public BaseBottomSheetDialog(BaseActivity context, int themeResId) {
        super(context, themeResId);
        this.activity = context;
        // Calling super skips the override above, so the Dialog itself notifies this instance on
        // dismiss.
        super.setOnDismissListener(this);
    }

    public void applyTheme(View rootView, Bundle savedInstanceState) {
        if (isThemeApplied()) {
            ThemeManager.getInstance().applyWith(rootView, this);
        }
    }

    /**
     * Sets gravity, size, dim, soft input mode and animation from the hooks. horizontalMargin is
     * forced to 0 so that width alone decides the horizontal extent.
     */
    protected void applyLayoutParams(WindowManager.LayoutParams attributes) {
        attributes.gravity = getGravity();
        Configuration configuration = activity.getResources().getConfiguration();
        attributes.width = getWidth(configuration);
        attributes.height = getHeight(configuration);
        attributes.horizontalMargin = 0f;
        attributes.dimAmount = getDimAmount();
        int softInputMode = getSoftInputMode();
        if (softInputMode != -1)
            attributes.softInputMode = softInputMode;
        attributes.windowAnimations = getAnimationStyle();
    }

    protected boolean isThemeApplied() {
        return true;
    }

    protected boolean isWindowFlagSet() {
        return ColorUtil.hasFlag(getWindowFlags());
    }

    protected boolean isWindowStyled() {
        return false;
    }

    /**
     * Runs only when isWindowStyled returns true, which is false by default. In that case all
     * window and status-bar flag hooks go to StatusBarHelper together.
     */
    protected void applyWindowStyle(Window window) {
        if (isWindowStyled()) {
            StatusBarHelper.apply(window, isWindowFlagSet(), getWindowFlags(),
                    isStatusBarTransparent(), isFlagEnabled(), getFlags());
        }
    }
}
