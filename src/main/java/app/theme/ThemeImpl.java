/*
 * Supplies light or dark colors and drawables for the app theme, chosen entirely by the lightMode
 * flag that the constructor sets. Color getters return one of two fixed values, and drawable
 * getters build a new drawable on each call. The selector and popup getters need the Application
 * from AppHolder for resources and density. When it is null, they return a plain ColorDrawable of
 * the matching mode instead.
 */
package app.theme;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.res.ResourcesCompat;

import com.task.notes.R;

import app.util.AppHolder;
import utils.DensityUtils;

import app.event.BaseTheme;

/**
 * Two shared instances differ only by lightMode. isDark() returns the opposite of isLightMode().
 * isLightTheme, isLightStatusBar, isLightBackground and isShadowEnabled all return lightMode, so
 * they always flip together.
 */
public class ThemeImpl extends BaseTheme {


    /**
     * Only the constructor assigns it in this class; it is protected, so subclasses can also read
     * or change it.
     */
    protected boolean lightMode;
    /**
     * Returned by getLinkColor in both modes and never reassigned in this class.
     */
    private int primaryColor = 0xFF029DFF;

    /**
     * Leaves lightMode false, which gives the same state as the dark instance.
     */
    public ThemeImpl() {
    }

    public ThemeImpl(boolean isLight) {
        this.lightMode = isLight;
    }


    @Override
    public boolean shouldShow(Context context) {
        // Unconditionally true; the context is not read.
        return true;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        // Built from the title color, so it is white in light mode and 0xFF202225 otherwise.
        return new ColorDrawable(getTitleBackgroundColor());
    }

    @Override
    public boolean isShadowEnabled() {
        return isLightMode();
    }

    @Override
    public int getIconColor() {
        return isLightTheme() ? Color.BLACK : Color.WHITE;
    }

    public int getTitleBackgroundColor() {
        // 0xFF202225 is the dark value shared by the selector, popup and window getters, so
        // changing it here alone would split the dark colors.
        return isLightMode() ? Color.WHITE : 0xFF202225;
    }

    @Override
    public boolean isDark() {
        return !lightMode;
    }

    @Override
    public Drawable getSelectorDrawable() {
        Context context = AppHolder.getInstance().getApplication();
        // Without an application there are no resources to load the drawable from, so a flat color
        // for the same mode is returned instead.
        if (context != null) {
            return ResourcesCompat.getDrawable(
                    context.getResources(),
                    isShadowEnabled() ? R.drawable.popup_menu_day_bg : R.drawable.popup_menu_night_bg,
                    null);
        } else {
            return new ColorDrawable(isShadowEnabled() ? Color.WHITE : 0xFF202225);
        }
    }

    @Override
    public int getHintColor() {
        return isLightMode() ? Color.BLACK : Color.WHITE;
    }

    @Override
    public Drawable getPopupBackground() {
        Application context = AppHolder.getInstance().getApplication();
        if (context != null) {
            GradientDrawable drawable = new GradientDrawable();
            // Converting the 10 dp radius to pixels needs the context, which the fallback branch
            // lacks, so that branch has no rounded corners.
            drawable.setCornerRadius(DensityUtils.dpToPx(context, 10.0f));
            drawable.setColor(isLightTheme() ? Color.WHITE : 0xFF202225);
            return drawable;
        } else {
            return new ColorDrawable(isLightTheme() ? Color.WHITE : 0xFF202225);
        }
    }

    @Override
    public boolean isLightTheme() {
        return isLightMode();
    }

    @Override
    public boolean isLightStatusBar() {
        return isLightMode();
    }

    @Override
    public boolean isLightBackground() {
        return isLightMode();
    }

    @Override
    public boolean isLightMode() {
        return lightMode;
    }

    @Override
    public int getLinkColor() {
        return primaryColor;
    }

    @Override
    public Drawable getWindowBackground() {
        return new ColorDrawable(isLightBackground() ? Color.WHITE : 0xFF202225);
    }

    @Override
    public int getSubtitleColor() {
        // Same black or white as the hint color, but at alpha 0xCC, which is 204 of 255 or about
        // 80 percent opacity.
        return isLightTheme() ? 0xCC000000 : 0xCCFFFFFF;
    }

    @Override
    public int getCaptionColor() {
        // Light mode uses an opaque gray, and dark mode uses white at alpha 0x8A, the same value
        // prefItemSubtitle uses.
        return isLightMode() ? 0xFF6E6E6E : 0x8AFFFFFF;
    }
}
