/*
 * DialogFragment base that themes its views through ThemeManager once the view is created. It uses
 * an applyTo namespace mapping identical to BaseBottomSheetDialog's, with icon, subtitle, title,
 * secondary and separator colors. onCreate forces a no-title style with DialogTheme, and
 * createBackground picks either the theme's popup background or a white shape drawable. Overriding
 * isThemeEnabled to false turns off both the theme pass and the theme background.
 */
package ui.dialog;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.DialogFragment;

import com.prisario.base.activity.BaseDialogFragment;
import com.task.notes.R;

import app.event.Theme;
import app.event.ThemeManager;
import app.event.ViewThemer;

import app.common.ColorUtils;
import utils.ColorUtils2;
import utils.EditTextUtils;
import app.util.Logger2;
import utils.ViewUtils;

import net.calrorex.notes.activity.base.BaseActivity;

public abstract class ThemedBottomFragment extends BaseDialogFragment<BaseActivity> implements ViewThemer {

    /**
     * Read by onViewCreated and createBackground; false switches both to their unthemed paths.
     */
    protected boolean isThemeEnabled() {
        return true;
    }

    /**
     * Handled namespaces return true even when the view type matches no branch. Unknown or null
     * namespaces return false, leaving the view to the caller.
     */
    @Override
    public boolean applyTo(Theme theme, Object namespace, View view) {
        if ("dialogTitle".equals(namespace)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getIconColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorStateList.valueOf(theme.getIconColor()));
                // Clickable icons get a ripple in the title color; other icons keep their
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
                // Debug-only log that prints the subtitle color as a raw int.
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
                // Buttons get link-colored text and a selector background, which replaces the
                // existing one.
                ViewUtils.setBackground(view, ColorUtils.createSelector(0, theme.getTitleColor()));
            }
            return true;
        }
        // Applied to any view type, since only the background changes.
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
        // Non-ImageView views in this namespace are left untouched but still count as handled.
        if ("dialogSelectBox".equals(namespace)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtils2.createColorStateList(theme.getSecondaryColor(), theme.getLinkColor()));
            }
            return true;
        }
        // A ListView gets the separator color as its divider drawable; any other view is painted
        // solid with it.
        if ("dialogDividerColor".equals(namespace)) {
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getSeparatorColor()));
            } else {
                view.setBackgroundColor(theme.getSeparatorColor());
            }
            return true;
        }
        if ("dialogEditText".equals(namespace)) {
            // A view in this namespace must be an EditText, or the cast throws ClassCastException.
            EditTextUtils.tintEditText((EditText) view, theme.getIconColor(), theme.getLinkColor());
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate and before the dialog is created, so the no-title
        // DialogTheme style is used when the fragment builds its dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The theme pass runs after super.onViewCreated, once the subclass's view hierarchy
        // exists.
        if (isThemeEnabled()) {
            ThemeManager.getInstance().applyWith(view, this);
        }
    }

    @Override
    protected Drawable createBackground() {
        // The fallback drawable is resolved through getResources, so the fragment must be attached
        // when this runs.
        if (isThemeEnabled())
            return ThemeManager.getInstance().getTheme().getPopupBackground();
        return ResourcesCompat.getDrawable(getResources(), R.drawable.shape_dialog_bg_w, null);
    }
}
