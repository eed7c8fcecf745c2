/*
 * Widget that lists the notes of one label. onUpdate runs on the IO executor. It creates a record
 * for a lone new widget and resolves each widget's label, with the all-notes label as fallback. It
 * then calls updateWidget, which applies the stored skin, binds the header buttons and attaches a
 * list served by NoteRemoteViewService. Row taps come back as a key_item_click_action broadcast to
 * this same provider, and onReceive opens an edit screen for the note id in the broadcast. Within
 * one pass, each widget uses a block of five request codes. onDeleted removes the label widget
 * records.
 */
package net.calrorex.notes.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.task.notes.R;

import util.CacheStore;
import util.ColorUtil;
import utils.DensityUtils;
import app.util.Logger2;

import app.prefs.store.WallpaperTheme;
import app.prefs.store.WallpaperLookup;
import app.prefs.store.LabelFactory;
import app.prefs.store.NoteWidgetIntents;

import app.common.IntentUtils;

import app.executor.ThreadPools;

import support.NoteUtil;

import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.LabelWidget;
import net.calrorex.notes.service.NoteRemoteViewService;

import skin.SkinCatalog;

import app.dao.LabelDao;
import app.dao.LabelWidgetDao;

public class ListWidget extends AppWidgetProvider {

    /**
     * Adapter intent carrying only the widget id. Copying the intent's URI form into its data
     * makes each widget's intent distinct, since intent equality ignores extras.
     */
    public static Intent createRemoteViewsIntent(Context context, int widgetId) {
        Intent svcIntent = new Intent(context, NoteRemoteViewService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        return svcIntent;
    }

    /**
     * Offsets in a widget's block of five are row broadcast +0, label click +1, new note +2, label
     * select +3 and settings +4, so seed 2000 gives 2000 through 2004.
     */
    public static PendingIntent createNoteIntent(Context context, Label label, int reqCode) {
        int reqId = reqCode + 2;
        Intent editIntent = NoteWidgetIntents.newEditIntent(context, label);
        return IntentUtils.getActivityPendingIntent(context, reqId, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the main screen on this label; bound to both the title and the empty view.
     */
    public static PendingIntent createLabelClickIntent(Context context, Label label, int reqCode) {
        int reqId = reqCode + 1;
        Intent intent = NoteWidgetIntents.createMainIntent(context, label);
        return IntentUtils.getActivityPendingIntent(context, reqId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Label selection for this widget, bound only when no label is present.
     */
    public static PendingIntent createAddIntent(Context context, int widgetId, int reqCode) {
        int reqId = reqCode + 3;
        Intent selectIntent = NoteWidgetIntents.createLabelSelectIntent(context, widgetId);
        return IntentUtils.getActivityPendingIntent(context, reqId, selectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createSettingIntent(Context context, int widgetId, int reqCode) {
        int reqId = reqCode + 4;
        Intent settingIntent = NoteWidgetIntents.createLabelSettingsIntent(context, widgetId);
        return IntentUtils.getActivityPendingIntent(context, reqId, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Row template: an explicit broadcast back to this provider, handled in onReceive.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets it reach the app even in the stopped state, and the flags
     * pass through CacheStore.adjustFlags.
     */
    public static PendingIntent createItemClickIntent(Context context, int reqCode) {
        Intent clickIntent = new Intent(context, ListWidget.class);
        clickIntent.setAction("key_item_click_action");
        clickIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntent.getBroadcast(context, reqCode, clickIntent, CacheStore.adjustFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onDeleted(Context context, final int[] appWidgetIds) {
        // Null or empty ids do nothing; otherwise the records are deleted on the IO executor after
        // this returns.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }

        Logger2.e("myout", "delete list widget: " + appWidgetIds[0]);
        ThreadPools.getIoExecutor().execute(() -> {
            for (int appWidgetId : appWidgetIds) {
                LabelWidgetDao.getInstance().deleteWidget(appWidgetId);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action and goes to the superclass like any other action.
        String action = (intent != null) ? intent.getAction() : null;
        if ("key_item_click_action".equals(action)) {
            // The note id is read from key_note_id and is 0 when missing; the edit intent is
            // started directly from the receiver's context.
            long noteId = intent.getLongExtra("key_note_id", 0);
            Intent editIntent = NoteWidgetIntents.createUnlockEditIntent(context, noteId);
            context.startActivity(editIntent);
        } else
            super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }

        // 更新widget
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Fixed at 0, so a new widget's record always has label id 0, which the loop below
                // shows as the all-notes label.
                long labelId = 0;

                // 新添加的widget，先创建记录
                if (appWidgetIds.length == 1 && LabelWidgetDao.getInstance().getWidget(appWidgetIds[0]) == null) {
                    Logger2.e("myout", "create list widget: " + appWidgetIds[0] + ", labelId = " + labelId);
                    LabelWidgetDao.getInstance().createWidget(labelId, appWidgetIds[0]);
                }

                // Seed is the instance hash plus the low 32 bits of the clock, and int addition
                // may wrap. Each widget takes five codes, so seeds run 2000, 2005, 2010.
                int oldBj = ListWidget.this.hashCode() + (int) System.currentTimeMillis();
                for (int appId : appWidgetIds) {
                    LabelWidget widgetInfo = LabelWidgetDao.getInstance().getWidget(appId);
                    Label labelItem;
                    // No stored record: a default label widget carrying this id, not saved, with
                    // no label yet.
                    if (widgetInfo == null) {
                        widgetInfo = NoteWidgetIntents.createDefaultLabelWidget();
                        widgetInfo.setWidgetId(appId);
                        labelItem = null;
                    } else {
                        // Label id 0 with no stored label stands for all notes.
                        labelItem = LabelDao.getInstance().getLabelById(widgetInfo.getLabelId());
                        if (labelItem == null && widgetInfo.getLabelId() == 0)
                            labelItem = LabelFactory.createAllNotesLabel(context);
                    }

                    // Any label still missing, such as a nonzero id with no row, also becomes all
                    // notes, so updateWidget always gets a label from here.
                    if (labelItem == null)
                        labelItem = LabelFactory.createAllNotesLabel(context);

                    updateWidget(context, appWidgetManager, appId, widgetInfo, labelItem, oldBj);
                    oldBj += 5;
                }
            }
        });
    }

    /**
     * Theme comes from WallpaperLookup.getById with the stored skin id. Alpha is the stored
     * fraction times 255, truncated: 0.5 gives 127 and 1.0 gives 255.
     */
    private void applySkin(Context context, RemoteViews remoteViews, LabelWidget widgetInfo) {
        WallpaperTheme skinItem = WallpaperLookup.getById(widgetInfo.getWidgetSkin());
        int alpha = (int) (widgetInfo.getWidgetAlpha() * 255);

        // A nonzero main resource of type 2 becomes a bitmap, with 12dp in pixels passed along,
        // and falls back to the plain resource when that returns null. Other types use the
        // resource directly, and 0 means a transparent background.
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

        // Title background follows the same pattern, with SkinCatalog.shouldCropTitle choosing the
        // bitmap path.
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

        // Alpha goes only to the two background images, through ImageView.setAlpha(int) called by
        // name, so text and icons keep their own alpha.
        remoteViews.setInt(R.id.widget_main_bg, "setAlpha", alpha);
        remoteViews.setInt(R.id.widget_title_bg, "setAlpha", alpha);

        remoteViews.setTextColor(R.id.widget_title, skinItem.getTextColor());
        remoteViews.setTextColor(R.id.widget_list_empty, skinItem.getTitleColor());

        // A light text color selects the _w variants of the add-note and settings icons; otherwise
        // the plain icons are used.
        boolean isDark = ColorUtil.isLightColor(skinItem.getTextColor());
        remoteViews.setImageViewResource(R.id.widget_add_note, isDark ? R.drawable.widget_add_note_w : R.drawable.widget_add_note);
        remoteViews.setImageViewResource(R.id.widget_setting, isDark ? R.drawable.widget_setting_w : R.drawable.widget_setting);
    }

    /**
     * Fresh RemoteViews on each call: the skin is applied first, then every visibility and click
     * target is set again.
     */
    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, LabelWidget widgetInfo, Label labelItem, int oldBj) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_list);
        applySkin(context, remoteViews, widgetInfo);

        // With no label, only the add button shows, and both it and the title open label
        // selection.
        if (labelItem == null) {
            remoteViews.setTextViewText(R.id.widget_title, "");
            remoteViews.setViewVisibility(R.id.widget_add, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_add_note, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_setting, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_list_view, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_list_empty, View.GONE);
            remoteViews.setOnClickPendingIntent(R.id.widget_add, createAddIntent(context, appWidgetId, oldBj));
            remoteViews.setOnClickPendingIntent(R.id.widget_title, createAddIntent(context, appWidgetId, oldBj));
        } else {
            // With a label, the title shows its text and the add-note, settings and list views
            // appear; the empty view starts hidden.
            remoteViews.setTextViewText(R.id.widget_title, labelItem.getTitle());
            remoteViews.setViewVisibility(R.id.widget_add, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_add_note, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_setting, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_list_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_list_empty, View.GONE);
            remoteViews.setOnClickPendingIntent(R.id.widget_title, createLabelClickIntent(context, labelItem, oldBj));
            remoteViews.setOnClickPendingIntent(R.id.widget_list_empty, createLabelClickIntent(context, labelItem, oldBj));
            remoteViews.setOnClickPendingIntent(R.id.widget_add_note, createNoteIntent(context, labelItem, oldBj));
            remoteViews.setOnClickPendingIntent(R.id.widget_setting, createSettingIntent(context, appWidgetId, oldBj));
        }

        // Adapter and row template are set in both states.
        remoteViews.setRemoteAdapter(R.id.widget_list_view, createRemoteViewsIntent(context, appWidgetId));
        remoteViews.setPendingIntentTemplate(R.id.widget_list_view, createItemClickIntent(context, oldBj));

        // Registering the empty view lets the host show widget_list_empty in place of the list
        // whenever the adapter has no rows.
        if (labelItem != null)
            remoteViews.setEmptyView(R.id.widget_list_view, R.id.widget_list_empty);

        // Pushes the full view, then tells the list to reload; exceptions are printed, and the
        // caller's loop continues.
        try {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list_view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
