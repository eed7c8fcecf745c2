/*
 * Single-note widget variant with type 13 on layout widget_skin_2; the base provider loads and
 * binds the note. applySkin stacks three backgrounds (main, frame and material), and each falls
 * back to a transparent drawable when its theme value is 0. All three get the same alpha, and then
 * the text colors and icons are set.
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

public class NoteWidgetProvider3x2_03 extends BaseNoteWidgetProvider {
    @Override
    protected int getWidgetType() {
        return 13;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_skin_2;
    }

    @Override
    protected void applySkin(Context context, RemoteViews remoteViews, NoteWidget widgetInfo) {
        // Theme is looked up by type 13 and the stored skin id; alpha is the stored fraction times
        // 255, truncated.
        WallpaperTheme skinItem = WallpaperLookup.getByTypeAndId(getWidgetType(), widgetInfo.getWidgetSkin());
        int alpha = (int) (widgetInfo.getWidgetAlpha() * 255);

        // Type 2 main backgrounds become a bitmap via createSkinBitmap with 12dp in pixels,
        // falling back to the raw resource on null.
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

        // The frame and material layers have no bitmap path: a nonzero theme value is set directly
        // as the image resource.
        if (skinItem.getFrameRes() != 0) {
            remoteViews.setImageViewResource(R.id.widget_frame_bg, skinItem.getFrameRes());
        } else {
            remoteViews.setImageViewResource(R.id.widget_frame_bg, R.drawable.ws_transparent);
        }

        if (skinItem.getOverlayColor() != 0) {
            remoteViews.setImageViewResource(R.id.widget_material_bg, skinItem.getOverlayColor());
        } else {
            remoteViews.setImageViewResource(R.id.widget_material_bg, R.drawable.ws_transparent);
        }

        // One alpha is shared by all three layers, so 0.5 gives 127 on each while text and icons
        // are left alone.
        remoteViews.setInt(R.id.widget_main_bg, "setAlpha", alpha);
        remoteViews.setInt(R.id.widget_frame_bg, "setAlpha", alpha);
        remoteViews.setInt(R.id.widget_material_bg, "setAlpha", alpha);

        remoteViews.setTextColor(R.id.widget_title, skinItem.getTextColor());
        remoteViews.setTextColor(R.id.widget_add_message, skinItem.getTitleColor());

        // A light text color selects the _w variants of the select and settings icons.
        boolean isDark = ColorUtil.isLightColor(skinItem.getTextColor());
        remoteViews.setImageViewResource(R.id.widget_select, isDark ? R.drawable.widget_select_w : R.drawable.widget_select);
        remoteViews.setImageViewResource(R.id.widget_setting, isDark ? R.drawable.widget_setting_w : R.drawable.widget_setting);
    }

}
