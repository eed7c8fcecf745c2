/*
 * Single-note widget variant with type 11 on layout widget_skin_1. The base provider loads and
 * binds the note and calls applySkin here. applySkin styles one background layer and its alpha,
 * the text colors, and the select and settings icons, taking all of them from the theme stored for
 * this type and skin id.
 */
package net.calrorex.notes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.task.notes.R;

import util.ColorUtil;
import utils.DensityUtils;

import app.prefs.store.WallpaperTheme;
import app.prefs.store.WallpaperLookup;

import support.NoteUtil;

import net.calrorex.notes.entity.NoteWidget;

public class NoteWidgetProvider3x2_01 extends BaseNoteWidgetProvider {
    @Override
    protected int getWidgetType() {
        return 11;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_skin_1;
    }

    @Override
    protected void applySkin(Context context, RemoteViews remoteViews, NoteWidget widgetInfo) {
        // Theme is looked up by this widget's type and stored skin id; alpha is the stored
        // fraction times 255, truncated, so 0.5 gives 127.
        WallpaperTheme skinItem = WallpaperLookup.getByTypeAndId(getWidgetType(), widgetInfo.getWidgetSkin());
        int alpha = (int) (widgetInfo.getWidgetAlpha() * 255);

        // Type 2 backgrounds go through createSkinBitmap with 12dp in pixels and fall back to the
        // raw resource on null. Other types use the resource as is, and 0 gives a transparent
        // background.
        if (skinItem.getMainRes() != 0) {
            if (skinItem.getType() == 2) {
                Bitmap bitmap = NoteUtil.createSkinBitmap(context, skinItem.getMainRes(),
                        DensityUtils.dp2px(context, 12));
                if (bitmap != null)
                    remoteViews.setImageViewBitmap(R.id.widget_main_bg, bitmap);
                else
                    remoteViews.setImageViewResource(R.id.widget_main_bg,
                            skinItem.getMainRes());
            } else {
                remoteViews.setImageViewResource(R.id.widget_main_bg, skinItem.getMainRes());
            }
        } else {
            remoteViews.setImageViewResource(R.id.widget_main_bg, R.drawable.ws_transparent);
        }

        remoteViews.setInt(R.id.widget_main_bg, "setAlpha", alpha);

        remoteViews.setTextColor(R.id.widget_title, skinItem.getTextColor());
        remoteViews.setTextColor(R.id.widget_add_message, skinItem.getTitleColor());

        // A light text color selects the _w variants of the select and settings icons.
        boolean isDark = ColorUtil.isLightColor(skinItem.getTextColor());
        remoteViews.setImageViewResource(R.id.widget_select, isDark ? R.drawable.widget_select_w : R.drawable.widget_select);
        remoteViews.setImageViewResource(R.id.widget_setting, isDark ? R.drawable.widget_setting_w : R.drawable.widget_setting);
    }
}
