/*
 * Colors dialog views by their string tag. applyTo checks the tag against four known values and
 * restyles the view from the given Theme. It returns true only for a recognized tag and false for
 * any other tag, leaving that view untouched.
 */
package app.permission;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.event.Theme;
import app.event.ViewThemer;

import app.common.ColorUtils;
import utils.ColorUtils2;

public class DialogThemeApplier implements ViewThemer {
    @Override
    public boolean applyTo(Theme theme, Object tag, View view) {
        // Title views may be text or image. A title view of any other type is left unchanged but
        // still reported as handled.
        if ("dialogTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getOnPrimaryColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getOnPrimaryColor()));
            }
            return true;
        } else if ("dialogConfirm".equals(tag)) {
            ((TextView) view).setTextColor(Color.WHITE);
            // The background is a selector built from the theme link color plus a translucent
            // white (alpha 0x33 out of 0xFF, about 20%).
            view.setBackground(ColorUtils.createSelector(theme.getLinkColor(), 0x33FFFFFF, 1000));
            return true;
        } else if ("dialogCancel".equals(tag)) {
            // Light themes get translucent black and dark themes get translucent white, so the
            // text stays readable on either background. The start color is more opaque than the
            // end color (alpha 0x80 vs 0x4D on light themes).
            int start = theme.isLightBackground() ? 0x80000000 : 0x99FFFFFF;
            int end = theme.isLightBackground() ? 0x4D000000 : 0x66FFFFFF;
            ((TextView) view).setTextColor(ColorUtils2.createColorStateList(start, end));
            return true;
        } else if ("themeOval".equals(tag)) {
            // A new drawable is built on every call, so views tagged themeOval never share one
            // mutable background.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(theme.getLinkColor());
            view.setBackground(drawable);
            return true;
        }
        return false;
    }
}
