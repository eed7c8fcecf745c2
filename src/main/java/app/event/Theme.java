/*
 * Declares the palette a theme supplies: color ints for icons, text, toolbar, system bars,
 * surfaces and lines, and drawables for the window, popup, selector and background. It also
 * declares flags that pick light or dark variants, turn shadows on and decide whether the theme is
 * shown. ThemeManager obtains a theme from a ThemeProvider and passes it to a ViewThemer for each
 * tagged view.
 */
package app.event;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 定义主题的色板。
 */
public interface Theme {
    /**
     * 获取这个主题的图标颜色。
     */
    int getIconColor();

    /**
     * 获取遮罩颜色。
     */
    int getOverlayColor();

    /**
     * 获取主题的强调色
     */
    int getAccentColor();

    int getHintColor();

    /**
     * 获取工具栏颜色
     */
    int getToolbarColor();

    /**
     * 获取系统状态栏颜色
     */
    int getStatusBarColor();

    /**
     * 获取深浅色状态栏
     */
    boolean isLightStatusBar();

    /**
     * 获取导航栏颜色
     */
    int getNavigationColor();

    int getSurfaceColor();

    int getOnPrimaryColor();

    /**
     * 工具栏文字颜色
     */
    int getToolbarTextColor();

    /**
     * 工具栏图标颜色
     */
    int getToolbarIconColor();

    int getSecondaryColor();

    int getTitleColor();

    int getSubtitleColor();

    int getCaptionColor();

    int getMutedColor();

    int getDividerColor();

    int getSeparatorColor();

    int getBorderColor();

    int getHighlightColor();

    int getLinkColor();

    boolean isLightBackground();

    /**
     * 获取窗口背景
     */
    Drawable getWindowBackground();

    Drawable getPopupBackground();

    Drawable getSelectorDrawable();

    Drawable getBackgroundDrawable();

    /**
     * 获取是否启用阴影。
     */
    boolean isShadowEnabled();

    /**
     * 判断现在的主题是否应该显示出来
     */
    boolean shouldShow(Context context);

    /**
     * 判断是否是深色主题。
     */
    boolean isDark();

    /**
     * Separate from isLightMode; BaseTheme keys the separator color to this flag and the divider
     * color to isLightMode.
     */
    boolean isLightTheme();

    /**
     * 判断是不是浅色模式
     */
    boolean isLightMode();
}
