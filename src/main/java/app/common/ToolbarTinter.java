/*
 * Recolors a Toolbar for a Theme. Title and subtitle colors are set at once, and every descendant
 * view is tinted after layout. The walk hands tagged views to ThemeManager and colors untagged
 * ImageViews and TextViews that have an id. It skips any subtree whose root is tagged "ignore".
 * Menu item icons are mutated first.
 */
package app.common;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import app.event.Theme;
import app.event.ThemeManager;
import app.common.ColorUtils;
import utils.ViewUtils;

import java.util.LinkedList;

public class ToolbarTinter {

    public static void applyTheme(Toolbar toolbar, Theme theme) {
        toolbar.setTitleTextColor(theme.getToolbarTextColor());
        toolbar.setSubtitleTextColor(theme.getToolbarIconColor());
        // Tinting waits for ViewUtils.whenLaidOut, so it covers the children present after layout.
        ViewUtils.whenLaidOut(toolbar, new Runnable() {
            @Override
            public void run() {
                tintChildren(toolbar, theme);
            }
        });
    }

    /**
     * Walks all descendants breadth-first, using a queue instead of recursion.
     */
    public static void tintChildren(Toolbar toolbar, Theme theme) {
        tintMenuIcons(toolbar);
        LinkedList<ViewGroup> queue = new LinkedList<>();
        queue.add(toolbar);
        while (!queue.isEmpty()) {
            ViewGroup group = queue.removeFirst();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                Object tag = child.getTag();
                // An "ignore" tag skips the view and, because the view is never queued, its whole
                // subtree too.
                if (!"ignore".equals(tag)) {
                    // Any other tag goes to ThemeManager.applyTag; tagged groups are still
                    // descended into.
                    if (tag != null) {
                        ThemeManager.getInstance().applyTag(child, theme, null, tag);
                    } else if (child instanceof ImageView) {
                        // Gives the view a ColorUtils selector background built from 0 and the
                        // toolbar color, then tints its image with the toolbar text color.
                        ViewUtils.setBackground(child, ColorUtils.createSelector(0, theme.getToolbarColor()));
                        ImageView imageView = (ImageView) child;
                        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(theme.getToolbarTextColor()));
                    } else if (child instanceof TextView && child.getId() != 0) {
                        TextView textView = (TextView) child;
                        ViewUtils.setBackground(child, ColorUtils.createSelector(0, theme.getToolbarColor()));
                        textView.setTextColor(theme.getToolbarTextColor());
                        Drawable[] compoundDrawables = textView.getCompoundDrawables();
                        boolean hasCompound = false;
                        for (Drawable compoundDrawable : compoundDrawables) {
                            if (compoundDrawable != null) {
                                hasCompound = true;
                                // mutate keeps the tint from spreading to other views that share
                                // this drawable.
                                Drawable drawable = DrawableCompat.wrap(compoundDrawable).mutate();
                                DrawableCompat.setTint(drawable, theme.getToolbarTextColor());
                            }
                        }
                        // The drawables are set again so that the view picks up the tinted
                        // versions.
                        if (hasCompound && compoundDrawables.length == 4) {
                            textView.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
                        }
                    }
                    if (child instanceof ViewGroup) {
                        queue.add((ViewGroup) child);
                    }
                }
            }
        }
    }

    /**
     * Gives each menu icon its own drawable state through mutate, and installs the result on the
     * item only when mutate returned a different object.
     */
    private static void tintMenuIcons(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            int size = menu.size();
            for (int i = 0; i < size; ++i) {
                MenuItem item = menu.getItem(i);
                Drawable icon = item.getIcon();
                if (icon != null) {
                    Drawable tinted = icon.mutate();
                    if (icon != tinted) {
                        item.setIcon(tinted);
                    }
                }
            }
        }
    }
}
