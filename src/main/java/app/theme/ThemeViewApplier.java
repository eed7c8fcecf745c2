/*
 * Applies theme colors and drawables to single views, chosen by a type tag. applyTo, the
 * ViewThemer entry point, passes the tag to applyThemeToView. That method compares the tag against
 * fixed strings and styles the view by its class: text color for TextView, a color filter or tint
 * for ImageView, and often a background color for other views. A tag that matches nothing leaves
 * the view unchanged. Tab layouts get their text colors, indicator and per-tab ripples from
 * applyThemeToTabLayout.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.tabs.TabLayout;

import app.common.ToolbarTinter;
import app.event.Theme;
import app.event.ViewThemer;

import app.common.ColorUtils;
import utils.ColorUtils2;
import utils.ViewUtils;

public class ThemeViewApplier implements ViewThemer {

    /**
     * The tag is matched by String.equals, so null or any non-String object falls through every
     * branch with no effect.
     */
    public static void applyThemeToView(View view, Theme theme, Object type) {
        if ("activityBackgroundColor".equals(type)) {
            ViewUtils.setBackground(view, theme.getBackgroundDrawable());
        } else if ("titleBackgroundColor".equals(type)) {
            // Requires the theme to be a ThemeImpl, because getTitleBackgroundColor exists only
            // there; any other Theme class fails this cast.
            view.setBackgroundColor(((ThemeImpl) theme).getTitleBackgroundColor());
        } else if ("toolbar".equals(type)) {
            // The view must be a Toolbar; there is no instanceof check before the cast.
            ToolbarTinter.applyTheme((Toolbar) view, theme);
        } else if ("tabLayout".equals(type)) {
            // Likewise, the view must be a TabLayout.
            applyThemeToTabLayout((TabLayout) view, theme);
        } else if ("themeColor".equals(type)) {
            int themeColor = theme.getLinkColor();
            // A view that is neither TextView nor ImageView is left untouched for this tag, unlike
            // titleColor, which falls back to setting the background.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeColor);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeColor);
            }
        } else if ("titleColor".equals(type)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTitleColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getTitleColor());
                // Clickable icons get a ripple from transparent and the accent color, so touch
                // feedback follows the theme; icons without click listeners keep their background.
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view,
                            ColorUtils.createRipple(Color.TRANSPARENT, theme.getAccentColor()));
                }
            } else {
                // Any other view takes the title color as a solid background.
                view.setBackgroundColor(theme.getTitleColor());
            }
        } else if ("itemTextColor".equals(type)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getHintColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getHintColor());
                // Same ripple rule for clickable icons as in titleColor.
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view,
                            ColorUtils.createRipple(Color.TRANSPARENT, theme.getAccentColor()));
                }
            } else {
                view.setBackgroundColor(theme.getHintColor());
            }
        } else if ("itemTextExtraColor".equals(type)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getCaptionColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getCaptionColor());
                // Same ripple rule again, with the caption color as the tint.
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view,
                            ColorUtils.createRipple(Color.TRANSPARENT, theme.getAccentColor()));
                }
            } else {
                view.setBackgroundColor(theme.getCaptionColor());
            }
        } else if ("itemTextDisableColor".equals(type)) {
            // Unlike the three tags before it, this one adds no ripple to clickable icons.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getMutedColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getMutedColor());
            } else {
                view.setBackgroundColor(theme.getMutedColor());
            }
        } else if ("dividerColor".equals(type)) {
            view.setBackgroundColor(theme.getDividerColor());
        } else if ("itemBackground".equals(type)) {
            // Replaces the background with a selector built from transparent and the accent color,
            // whatever the view's class.
            Drawable drawable = ColorUtils.createSelector(Color.TRANSPARENT, theme.getAccentColor());
            ViewUtils.setBackground(view, drawable);
        } else if ("searchEditText".equals(type)) {
            if (view instanceof EditText) {
                EditText text = (EditText) view;
                text.setTextColor(theme.getHintColor());
                // The hint is the same color at alpha 127, roughly half opacity; for example,
                // black becomes 0x7F000000.
                text.setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getHintColor(), 127));
            }
        } else if ("selectBox".equals(type)) {
            if (view instanceof ImageView) {
                // The base is black in light mode and white in dark mode, paired with the link
                // color in the state list.
                int color = theme.isLightMode() ? Color.BLACK : Color.WHITE;
                ColorStateList stateList = ColorUtils2.createColorStateList(color, theme.getLinkColor());
                ImageViewCompat.setImageTintList((ImageView) view, stateList);
            }
        } else if ("emptyImage".equals(type)) {
            if (view instanceof ImageView) {
                // Selected is true in dark mode and false in light mode; what that changes is left
                // to the image's own drawable.
                view.setSelected(!theme.isLightMode());
            }
        } else if ("divider".equals(type)) {
            // Black or white at alpha 0x1A, which is 26 of 255 or about 10 percent opacity.
            view.setBackgroundColor(theme.isLightMode() ? 0x1A000000 : 0x1AFFFFFF);
        } else if ("prefItemIcon".equals(type)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getLinkColor());
            }
        } else if ("prefItemTitle".equals(type)) {
            // Uses isDark(), not isLightMode(), which returns the opposite value for the same
            // theme.
            int color = theme.isDark() ? Color.WHITE : Color.BLACK;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
        } else if ("prefItemSubtitle".equals(type)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isDark() ? 0x8AFFFFFF : 0x8A000000);
            } else if (view instanceof ImageView) {
                // Dark mode tints with white at alpha 0x8A. Light mode uses black at alpha 0x77,
                // which is lower than the 0x8A the text branch uses.
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.isDark() ? 0x8AFFFFFF : 0x77000000));
            }
        } else if ("prefSelectBox".equals(type)) {
            if (view instanceof SwitchCompat) {
                SwitchCompat box = (SwitchCompat) view;
                Drawable drawable = box.getTrackDrawable();
                // The track and thumb are each skipped on their own when their drawable is null.
                if (null != drawable) {
                    // The first row matches the checked state, and the empty row matches any
                    // state, so the order matters. If the rows were swapped, the empty row would
                    // always match first and the checked color would never show. For the track,
                    // checked is the link color at alpha 128, and unchecked is black at 0x40 in
                    // light mode or white at 0x80 in dark mode.
                    ColorStateList stateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                            new int[]{androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getLinkColor(), 128), theme.isLightMode() ? 0x40000000 : 0x80FFFFFF});
                    androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, stateList);
                }
                drawable = box.getThumbDrawable();
                if (null != drawable) {
                    // The thumb uses the full link color when checked, and an off-white or white
                    // when unchecked.
                    ColorStateList stateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                            new int[]{theme.getLinkColor(), theme.isLightMode() ? 0xFFF5F5F5 : 0xFFFFFFFF});
                    androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, stateList);
                }
            }
        } else if ("ItemAd".equals(type)) {
            if (view instanceof ImageView) {
                // White in dark mode and black in light mode, the same choice prefItemTitle makes.
                ColorStateList stateList = ColorStateList.valueOf(theme.isDark() ? Color.WHITE : Color.BLACK);
                ImageViewCompat.setImageTintList((ImageView) view, stateList);
            }
        }
    }


    public static void applyThemeToTabLayout(TabLayout tabLayout, Theme theme) {
        int color = theme.getLinkColor();
        // Unselected tabs use the title color, and the selected tab and indicator use the link
        // color.
        tabLayout.setTabTextColors(theme.getTitleColor(), color);
        tabLayout.setSelectedTabIndicatorColor(color);

        // Child 0 is treated as the strip holding one view per tab. If it is missing or not a
        // ViewGroup, only the text and indicator colors are applied.
        View view = tabLayout.getChildAt(0);
        if (null == view) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup tabStrip = (ViewGroup) view;
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View child = tabStrip.getChildAt(i);
                // createRipple is called once per tab rather than once for the whole strip.
                ViewUtils.setBackground(child, ColorUtils2.createRipple(Color.TRANSPARENT, theme.getAccentColor()));
            }
        }
    }

    @Override
    public boolean applyTo(Theme theme, Object type, View view) {
        applyThemeToView(view, theme, type);
        // Returns true whether or not the tag matched any branch.
        return true;
    }
}
