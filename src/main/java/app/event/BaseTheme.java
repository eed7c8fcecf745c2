/*
 * Gives every Theme value a default and derives each color from one of five flags: isLightTheme,
 * isLightMode, isLightBackground, isLightStatusBar and isShadowEnabled, all true here. The color
 * comes either from a ThemeColors tint or from a fixed black or white overlay with alpha 0x0D. A
 * subclass that overrides one flag moves every color keyed to it. For example, isLightBackground
 * returning false switches overlay, surface, on-primary, border and highlight to their white-based
 * values. isDark is a separate flag and does not follow the other five.
 */
package app.event;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * 基本实现的主题，提供各项属性的默认值。
 */
public abstract class BaseTheme implements Theme {
    @Override
    public int getIconColor() {
        // With the default flags this is getDisabledTint(true), which is 0xDE000000.
        return ThemeColors.getDisabledTint(isLightTheme());
    }

    @Override
    public int getOverlayColor() {
        return isLightBackground() ? 0x0D000000 : 0x0DFFFFFF;
    }

    @Override
    public int getAccentColor() {
        // This follows isLightMode(), which defaults to true, so it gives getPrimaryTint(true) =
        // 0x1A000000.
        return ThemeColors.getPrimaryTint(isLightMode());
    }

    @Override
    public int getHintColor() {
        return ThemeColors.getDisabledTint(isLightMode());
    }

    @Override
    public int getToolbarColor() {
        // The toolbar background, text and icon colors all follow isLightStatusBar.
        return ThemeColors.getPrimaryTint(isLightStatusBar());
    }

    @Override
    public int getStatusBarColor() {
        // The status bar color keys off isShadowEnabled rather than a light flag; with the default
        // true it is 0xDE000000.
        return ThemeColors.getDisabledTint(isShadowEnabled());
    }

    @Override
    public int getNavigationColor() {
        // Also keyed to isShadowEnabled, which gives 0x1A000000 by default.
        return ThemeColors.getPrimaryTint(isShadowEnabled());
    }

    @Override
    public int getSurfaceColor() {
        return ThemeColors.getPrimaryTint(isLightBackground());
    }

    @Override
    public int getOnPrimaryColor() {
        return ThemeColors.getDisabledTint(isLightBackground());
    }

    @Override
    public int getToolbarTextColor() {
        return ThemeColors.getDisabledTint(isLightStatusBar());
    }

    @Override
    public int getToolbarIconColor() {
        return ThemeColors.getPressedTint(isLightStatusBar());
    }

    @Override
    public int getSecondaryColor() {
        return ThemeColors.getHoverTint(isLightTheme());
    }

    @Override
    public int getTitleColor() {
        return ThemeColors.getPrimaryTint(isLightTheme());
    }

    @Override
    public int getSubtitleColor() {
        return ThemeColors.getPressedTint(isLightTheme());
    }

    @Override
    public int getCaptionColor() {
        return ThemeColors.getPressedTint(isLightMode());
    }

    @Override
    public int getMutedColor() {
        return ThemeColors.getHoverTint(isLightMode());
    }

    @Override
    public int getDividerColor() {
        // This keys off isLightMode(), while the separator uses isLightTheme(). The two only differ
        // when a subclass sets those flags differently.
        return isLightMode() ? 0x0D000000 : 0x0DFFFFFF;
    }

    @Override
    public int getSeparatorColor() {
        return isLightTheme() ? 0x0D000000 : 0x0DFFFFFF;
    }

    @Override
    public int getBorderColor() {
        return ThemeColors.getHoverTint(isLightBackground());
    }

    @Override
    public int getHighlightColor() {
        return ThemeColors.getPressedTint(isLightBackground());
    }

    @Override
    public int getLinkColor() {
        return Color.BLUE;
    }

    /**
     * A new ColorDrawable is built on each call, so callers never share one instance; the popup,
     * background and selector drawables work the same way.
     */
    @Override
    public Drawable getWindowBackground() {
        return new ColorDrawable(Color.WHITE);
    }

    @Override
    public boolean shouldShow(Context context) {
        return true;
    }

    /**
     * Stays false even when a subclass turns the light flags off, so such a subclass must override
     * it for ThemeManager.isNightMode to report dark.
     */
    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public boolean isLightBackground() {
        return true;
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    public boolean isLightTheme() {
        return true;
    }

    @Override
    public boolean isLightMode() {
        return true;
    }

    @Override
    public boolean isShadowEnabled() {
        return true;
    }

    @Override
    public Drawable getPopupBackground() {
        return new ColorDrawable(Color.WHITE);
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.WHITE);
    }

    @Override
    public Drawable getSelectorDrawable() {
        return new ColorDrawable(Color.WHITE);
    }

}
