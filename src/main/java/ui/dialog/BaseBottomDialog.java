/*
 * Base for bottom-sheet fragments that take their styling from the global ThemeManager theme. Once
 * the view exists, onViewCreated hands it, together with this themer, to ThemeManager.applyWith.
 * applyTo then maps namespace names to theme colors and reports whether it handled the name. A
 * subclass that overrides isThemeApplied to return false gets a white background, a
 * light-background report and no theme pass, all at once.
 */
package ui.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import app.event.Theme;
import app.event.ThemeManager;
import app.event.ViewThemer;
import app.fragment.sheet.BaseBottomSheetFragment;

import app.common.ColorUtils;
import utils.ColorUtils2;
import app.util.Logger2;
import utils.ViewUtils;

import net.calrorex.notes.activity.base.BaseActivity;

public abstract class BaseBottomDialog extends BaseBottomSheetFragment<BaseActivity> implements ViewThemer {

    /**
     * With theming on, the current theme's popup background is returned; otherwise a new white
     * ColorDrawable is created on every call.
     */
    @Override
    protected Drawable createBackground() {
        if (isThemeApplied())
            return ThemeManager.getInstance().getTheme().getPopupBackground();
        return new ColorDrawable(Color.WHITE);
    }

    /**
     * Read by createBackground, usesLightBackground and onViewCreated, so overriding it switches
     * all three theme paths together.
     */
    protected boolean isThemeApplied() {
        return true;
    }

    @Override
    public boolean usesLightBackground() {
        if (isThemeApplied())
            return ThemeManager.getInstance().getTheme().isLightBackground();
        return true;
    }

    /**
     * Declared final, so no subclass can report a translucent background.
     */
    @Override
    public final boolean isBackgroundOpaque() {
        return true;
    }

    /**
     * A recognised namespace returns true even when the view matches none of its type branches, so
     * the caller treats it as handled. Only unknown names, or a null namespace (the constant
     * string is the receiver of equals), return false.
     */
    @Override
    public boolean applyTo(Theme theme, Object namespace, View view) {
        if ("dialogTitle".equals(namespace)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getOnPrimaryColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorStateList.valueOf(theme.getOnPrimaryColor()));
                // Only clickable icons get a ripple; icons with no click listener keep their
                // existing background.
                if (view.hasOnClickListeners())
                    ViewUtils.setBackground(view, ColorUtils.createRipple(0, theme.getSurfaceColor()));
            }
            return true;
        }
        if ("dialogMessage".equals(namespace)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getHighlightColor());
            } else if (view instanceof ImageView) {
                // Debug-only log that prints the highlight color as a raw int.
                if (Logger2.DEBUG) {
                    Log.e("BaseBottomDialog", "interpretTag:" + theme.getHighlightColor());
                }
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorStateList.valueOf(theme.getHighlightColor()));
                if (view.hasOnClickListeners())
                    ViewUtils.setBackground(view, ColorUtils.createRipple(0, theme.getSurfaceColor()));
            }
            return true;
        }
        if ("dialogButton".equals(namespace)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getLinkColor());
                // The selector replaces whatever background the button had before.
                ViewUtils.setBackground(view, ColorUtils.createSelector(0, theme.getSurfaceColor()));
            }
            return true;
        }
        if ("dialogItemBackground".equals(namespace)) {
            ViewUtils.setBackground(view, ColorUtils.createSelector(0, theme.getSurfaceColor()));
            return true;
        }
        // ListViews get the overlay color as their divider drawable; any other view is painted
        // solid with it. The dialogDivider branch below does the same.
        if ("dialogDividerColor".equals(namespace)) {
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getOverlayColor()));
            } else {
                view.setBackgroundColor(theme.getOverlayColor());
            }
            return true;
        }
        if ("dialogItem".equals(namespace)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getOnPrimaryColor());
                ViewUtils.setBackground(view, ColorUtils.createSelector(0, theme.getSurfaceColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorStateList.valueOf(theme.getOnPrimaryColor()));
            }
            return true;
        }
        // The two colors go to ColorUtils2.createColorStateList; which view state each color maps
        // to is decided there.
        if ("dialogSelectBox".equals(namespace)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtils2.createColorStateList(theme.getBorderColor(), theme.getLinkColor()));
            }
            return true;
        }
        if ("dialogDivider".equals(namespace)) {
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getOverlayColor()));
            } else {
                view.setBackgroundColor(theme.getOverlayColor());
            }
            return true;
        }
        if ("dialogEditText".equals(namespace)) {
            if (view instanceof EditText) {
                EditText mEditText = (EditText) view;
                mEditText.setTextColor(theme.getOnPrimaryColor());
                mEditText.setHintTextColor(theme.getHighlightColor());
                // An alpha of 77 out of 255 is about 30% opacity, so selected text is highlighted
                // with a faint link color.
                mEditText.setHighlightColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getLinkColor(), 77));
                Drawable background = mEditText.getBackground();
                // Not every EditText has a background, hence the null check. Wrapping with
                // DrawableCompat lets the tint list apply across API levels.
                if (background != null) {
                    DrawableCompat.setTintList(DrawableCompat.wrap(background),
                            ColorUtils2.createColorStateList(theme.getBorderColor(), theme.getLinkColor()));
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first so the fragment's own view setup is finished before the theme pass
        // changes colors.
        super.onViewCreated(view, savedInstanceState);
        if (isThemeApplied()) {
            ThemeManager.getInstance().applyWith(view, this);
        }
    }
}
