/*
 * Single-note widget variant with type 2 on layout widget_skin_3; the base provider loads and
 * binds the note. applySkin sets a main background and a title background. Each is a generated
 * bitmap, the raw resource, or transparency. One alpha is applied to both, and then the text
 * colors and the select and settings icons come from the theme.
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

import skin.SkinCatalog;

public class NoteWidgetProvider_1x extends BaseNoteWidgetProvider {
    @Override
    protected int getWidgetType() {
        return 2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_skin_3;
    }

    @Override
    protected void applySkin(Context context, RemoteViews remoteViews, NoteWidget widgetInfo) {
        // Theme is looked up by type 2 and the stored skin id; alpha is the stored fraction times
        // 255, truncated, so 1.0 gives 255 and 0.5 gives 127.
        WallpaperTheme skinItem = WallpaperLookup.getByTypeAndId(getWidgetType(), widgetInfo.getWidgetSkin());
        int alpha = (int) (widgetInfo.getWidgetAlpha() * 255);

        // Type 2 main backgrounds go through createMainBitmap with 12dp in pixels and fall back to
        // the raw resource on null. Other types use the resource, and 0 gives transparency.
        if (skinItem.getMainRes() != 0) {
            if (skinItem.getType() == 2) {
                Bitmap bitmap = NoteUtil.createMainBitmap(context, skinItem.getMainRes(),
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

        // Title background uses createTitleBitmap only when SkinCatalog.shouldCropTitle agrees;
        // otherwise the resource is used directly, or transparency for 0.
        if (skinItem.getTitleBgRes() != 0) {
            if (SkinCatalog.shouldCropTitle(skinItem)) {
                Bitmap bitmap = NoteUtil.createTitleBitmap(context, skinItem.getTitleBgRes(),
                        DensityUtils.dp2px(context, 12));
                if (bitmap != null)
                    remoteViews.setImageViewBitmap(R.id.widget_title_bg, bitmap);
                else
                    remoteViews.setImageViewResource(R.id.widget_title_bg,
                            skinItem.getTitleBgRes());
            } else {
                remoteViews.setImageViewResource(R.id.widget_title_bg, skinItem.getTitleBgRes());
            }
        } else {
            remoteViews.setImageViewResource(R.id.widget_title_bg, R.drawable.ws_transparent);
        }

        // Alpha applies to the two background images only.
        remoteViews.setInt(R.id.widget_main_bg, "setAlpha", alpha);
        remoteViews.setInt(R.id.widget_title_bg, "setAlpha", alpha);

        remoteViews.setTextColor(R.id.widget_title, skinItem.getTextColor());
        remoteViews.setTextColor(R.id.widget_add_message, skinItem.getTitleColor());

        // A light text color selects the _w variants of the select and settings icons.
        boolean isDark = ColorUtil.isLightColor(skinItem.getTextColor());
        remoteViews.setImageViewResource(R.id.widget_select, isDark ? R.drawable.widget_select_w : R.drawable.widget_select);
        remoteViews.setImageViewResource(R.id.widget_setting, isDark ? R.drawable.widget_setting_w : R.drawable.widget_setting);
    }
}
