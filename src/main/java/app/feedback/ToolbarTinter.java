/*
 * Applies theme colors to a Toolbar's descendants by walking its view tree breadth-first with a
 * queue, after first making the menu icons mutable. Views tagged "ignore" or accepted by the
 * optional filter are skipped together with their subtrees. Other tagged views are styled by
 * ThemeManager, while untagged image and text views get a selector background and a tint chosen
 * here. The toolbar itself is not recolored, only the views beneath it.
 */
package app.feedback;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import app.event.Theme;
import app.event.ThemeManager;
import app.common.ColorUtils;
import utils.ViewUtils;

import java.util.LinkedList;

public class ToolbarTinter {
    // 为工具栏及其所有子视图应用主题颜色
    public static void tintToolbar(Toolbar toolbar, Theme theme, boolean useToolbarColor, ViewUtils.ViewFilter viewFilter) {
        tintMenuIcons(toolbar);
        LinkedList<ViewGroup> queue = new LinkedList<>();
        queue.add(toolbar);
        while (!queue.isEmpty()) {
            ViewGroup parent = queue.removeFirst();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                Object tag = view.getTag();

                // Skipping happens before enqueueing, so an ignored group's children are never
                // visited.
                if ("ignore".equals(tag)) {
                    continue;
                }
                boolean isViewGroup = view instanceof ViewGroup;
                // A filter returning true excludes the view and, for groups, everything inside it.
                if (viewFilter != null && viewFilter.accept(view, isViewGroup)) {
                    continue;
                }
                if (isViewGroup) {
                    queue.add((ViewGroup) view);
                }
                // A tag takes priority over view type: tagged groups, images and text views are
                // all styled by ThemeManager.
                if (tag != null) {
                    ThemeManager.getInstance().applyTag(view, theme, null, tag);
                } else if (view instanceof ImageView) {
                    ViewUtils.setBackground(view, ColorUtils.createSelector(Color.TRANSPARENT, useToolbarColor ? theme.getOverlayColor() : theme.getAccentColor()));
                    ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(useToolbarColor ? theme.getToolbarTextColor() : theme.getHintColor()));
                } else if (view instanceof TextView) {
                    TextView tv = (TextView) view;
                    // Only clickable text views get the selector background; non-clickable ones
                    // keep the background they already have.
                    if (view.isClickable()) {
                        if (TextUtils.isEmpty(tv.getText())) {
                            ViewUtils.setBackground(view, ColorUtils.createSelector(Color.TRANSPARENT, useToolbarColor ? theme.getOverlayColor() : theme.getAccentColor()));
                        } else {
                            ViewUtils.setBackground(view, ColorUtils.createSelector(Color.TRANSPARENT, useToolbarColor ? theme.getOverlayColor() : theme.getAccentColor()));
                        }
                    }
                    // 设置文字及其图标颜色
                    if (view.getId() != 0) {
                        tv.setTextColor(useToolbarColor ? theme.getToolbarTextColor() : theme.getHintColor());
                        TextViewCompat.setCompoundDrawableTintList(tv, ColorStateList.valueOf(useToolbarColor ? theme.getToolbarTextColor() : theme.getHintColor()));
                    }
                }
            }
        }
    }

    // 使菜单图标可变，以便单独着色
    private static void tintMenuIcons(Toolbar toolbar) {
        Menu popupMenu = toolbar.getMenu();
        if (popupMenu != null) {
            int popupMenuItemCount = popupMenu.size();
            for (int i = 0; i < popupMenuItemCount; i++) {
                MenuItem menuItem = popupMenu.getItem(i);
                Drawable drawable = menuItem.getIcon();
                if (drawable != null) {
                    // mutate() gives the icon its own state, so tinting it does not change other
                    // users of the same drawable. When it returns the same instance, the icon is
                    // already mutable and needs no reset.
                    Drawable mutate = drawable.mutate();
                    if (drawable != mutate) {
                        menuItem.setIcon(mutate);
                    }
                }
            }
        }
    }
}
