/*
 * Gives activities one place to close dialogs and to build dialog builders styled from the theme.
 * Dismissal either looks up a DialogFragment by tag or forwards to app.dialog.DialogHelper. The
 * builder factories copy colours and fonts from the current ThemeManager theme, then pass the
 * builder to ThemeConfig.applyDialogLayout.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.task.notes.R;

import java.util.List;

import app.popup.DialogBuilder;
import dialog.DialogUtils;
import app.event.Theme;
import app.event.ThemeManager;
import app.theme2.ThemeConfig;

public class DialogHelper {
    public static boolean dismissDialog(AppCompatActivity activity, String tag) {
        return dismissDialogByTag(activity.getSupportFragmentManager(), tag);
    }

    public static boolean dismissDialogByTag(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // Returns true only when the tag names a DialogFragment; other fragment types and missing
        // tags give false and are left alone. Allowing state loss lets the dismiss run even after
        // the activity has saved its state, where a plain dismiss could throw.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * Closes the dialog shown from the builder (a tip DialogBuilder or list DialogOptions).
     */
    public static void dismiss(Activity activity, app.dialog.DialogHelper.Config builder) {
        app.dialog.DialogHelper.dismissDialog(activity, builder);
    }

    public static void dismissAll() {
        app.dialog.DialogHelper.dismissAll();
    }

    public static void dismissAll(Activity activity) {
        app.dialog.DialogHelper.dismissAll(activity);
    }

    /**
     * Rebuilds the activity's shown dialogs, e.g. after a configuration change.
     */
    public static void refreshTheme(Activity activity) {
        app.dialog.DialogHelper.refresh(activity);
    }

    public static DialogBuilder.DialogOptions createDefaultDialogBuilder(Context context) {
        DialogBuilder.DialogOptions builder = DialogBuilder.DialogOptions.create(context, null);
        Theme theme = ThemeManager.getInstance().getTheme();
        builder.background = theme.getPopupBackground();
        builder.themed = true;
        builder.iconColor = theme.getIconColor();
        builder.itemIconColor = theme.getIconColor();
        builder.positiveTextColor = builder.negativeTextColor = builder.accentColor = theme.getLinkColor();
        // Transparent while idle and the theme's title colour while pressed, built through
        // ColorUtils.createSelector.
        builder.positiveBackground = app.common.ColorUtils.createSelector(0, theme.getTitleColor());
        builder.negativeBackground = app.common.ColorUtils.createSelector(0, theme.getTitleColor());
        // The font is loaded from resources on every call, and the same typeface is used for the
        // title and the buttons.
        builder.titleTypeface = builder.buttonTypeface = ResourcesCompat.getFont(context, R.font.system_medium);
        // This runs after the theme values are set, so any field it assigns takes precedence over
        // them.
        ThemeConfig.applyDialogLayout(builder);
        return builder;
    }

    public static DialogBuilder.DialogOptions createDialogBuilder(Context context, String title, List<String> items) {
        // Starts from the default themed options so list dialogs share the same styling, then adds
        // the title and the items.
        DialogBuilder.DialogOptions builder = createDefaultDialogBuilder(context);
        builder.title = title;
        builder.items = items;
        return builder;
    }

    public static DialogUtils.DialogBuilder createDefaultTipBuilder(Context context) {
        DialogUtils.DialogBuilder builder = DialogUtils.DialogBuilder.create(context);
        Theme theme = ThemeManager.getInstance().getTheme();
        builder.background = theme.getPopupBackground();
        builder.themed = true;
        builder.positiveTextColor = builder.negativeTextColor = builder.accentColor = theme.getLinkColor();
        builder.iconColor = theme.getIconColor();
        // Unlike the list builder, the tip builder also gets a message colour, taken from the
        // theme's subtitle colour.
        builder.messageColor = theme.getSubtitleColor();
        builder.positiveBackground = app.common.ColorUtils.createSelector(0, theme.getTitleColor());
        builder.negativeBackground = app.common.ColorUtils.createSelector(0, theme.getTitleColor());
        builder.titleTypeface = builder.buttonTypeface = ResourcesCompat.getFont(context, R.font.system_medium);
        ThemeConfig.applyDialogLayout(builder);
        return builder;
    }
}
