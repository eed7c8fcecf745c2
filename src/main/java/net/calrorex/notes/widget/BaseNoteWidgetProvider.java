/*
 * Base for widgets that each show one note. onUpdate runs on the IO executor and first makes sure
 * a single newly added widget has a stored record. It then loads each widget's record and note and
 * passes them to updateWidget. updateWidget inflates the subclass layout and lets the subclass
 * applySkin. bindNoteViews then fills the header, the thumbnail and the list that
 * ContentRemoteViewService backs. Subclasses supply only the widget type, the layout and the skin.
 * Within one update pass each widget gets its own block of four request codes, counted from one
 * seed, so its PendingIntents stay apart from other widgets'. onDeleted removes the stored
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

import androidx.core.util.Pair;

import com.prisario.richeditorlibrary.editor.EntityQueries;
import com.task.notes.R;

import util.CacheStore;
import app.util.Logger2;

import app.prefs.store.NoteUtils;
import app.prefs.store.WidgetRegistry;
import app.prefs.store.WidgetUtils;

import app.common.IntentUtils;

import app.executor.ThreadPools;

import support.NoteUtil;

import net.calrorex.notes.entity.Note;
import net.calrorex.notes.entity.NoteWidget;
import net.calrorex.notes.service.ContentRemoteViewService;

import app.dao.NoteDao;
import app.dao.NoteWidgetDao;

public abstract class BaseNoteWidgetProvider extends AppWidgetProvider {
    /**
     * Type code passed to createWidget and into every intent and service intent this class builds.
     */
    protected abstract int getWidgetType();

    /**
     * Layout inflated on every update; it has to contain the view ids that bindNoteViews and
     * applySkin set.
     */
    protected abstract int getLayoutId();

    /**
     * 应用皮肤
     */
    protected void applySkin(Context context, RemoteViews remoteViews, NoteWidget widgetInfo) {
    }

    /**
     * Builds the list adapter intent with widget id and type as extras. The intent's own URI form
     * is copied into its data, so intents for different widgets compare unequal, because intent
     * equality ignores extras. Without this, the system could bind every widget to the same
     * RemoteViewsFactory.
     */
    public static Intent createRemoteViewsIntent(Context context, int widgetId, int widgetType) {
        Intent svcIntent = new Intent(context, ContentRemoteViewService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        svcIntent.putExtra("WIDGET_TYPE", widgetType);
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        return svcIntent;
    }

    /**
     * Offsets within a widget's block are template +0, note click +1, add/select +2 and settings
     * +3, so seed 1000 gives 1000 through 1003. Distinct codes stop FLAG_UPDATE_CURRENT from
     * overwriting another button's extras when two intents otherwise match.
     */
    public static PendingIntent createNoteClickIntent(Context context, int widgetId, int widgetType, Note note, int reqCode) {
        int reqId = reqCode + 1;
        Intent editIntent = WidgetUtils.createNoteEditIntent(context, widgetId, widgetType, note);
        return IntentUtils.getActivityPendingIntent(context, reqId, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Note selection; bound to the add button on an empty widget and to the select button on a
     * filled one.
     */
    public static PendingIntent createAddNoteIntent(Context context, int widgetId, int widgetType, int reqCode) {
        int reqId = reqCode + 2;
        Intent selectIntent = WidgetUtils.createNoteSelectIntent(context, widgetId, widgetType);
        return IntentUtils.getActivityPendingIntent(context, reqId, selectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createSettingIntent(Context context, int widgetId, int widgetType, int reqCode) {
        int reqId = reqCode + 3;
        Intent settingIntent = WidgetUtils.createWidgetSettingsIntent(context, widgetId, widgetType);
        return IntentUtils.getActivityPendingIntent(context, reqId, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Row template for widget_list_view, using the block's base code itself; only here do the
     * flags pass through CacheStore.adjustFlags.
     */
    public static PendingIntent createTemplateIntent(Context context, int widgetId, int widgetType, Note note, int reqCode) {
        Intent editIntent = WidgetUtils.createNoteEditIntent(context, widgetId, widgetType, note);
        return IntentUtils.getActivityPendingIntent(context, reqCode, editIntent, CacheStore.adjustFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Builds a fresh RemoteViews each time, so every view state is set again: skin first, then
     * content. updateAppWidget pushes the full view, then notifyAppWidgetViewDataChanged makes the
     * list reload its rows. Exceptions from either call are printed and swallowed, so the loop in
     * onUpdate carries on to the next widget.
     */
    protected void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, NoteWidget widgetInfo, Note noteItem, int oldBj) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
        applySkin(context, remoteViews, widgetInfo);
        bindNoteViews(context, remoteViews, widgetId, noteItem, oldBj);
        try {
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_list_view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void bindNoteViews(Context context, RemoteViews remoteViews, int widgetId, Note noteItem, int oldBj) {
        // noteItem must be non-null, which onUpdate ensures. An id of 0 gives the empty state:
        // blank title, only the add button, and both add and title open note selection.
        if (noteItem.getId() == 0L) {
            remoteViews.setTextViewText(R.id.widget_title, "");
            remoteViews.setViewVisibility(R.id.widget_add, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_select, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_setting, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_image, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_list_view, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_lock, View.GONE);
            remoteViews.setOnClickPendingIntent(R.id.widget_add, createAddNoteIntent(context, widgetId, getWidgetType(), oldBj));
            remoteViews.setOnClickPendingIntent(R.id.widget_title, createAddNoteIntent(context, widgetId, getWidgetType(), oldBj));
        } else {
            // Filled state: the title shows the formatted modified date and the select and
            // settings buttons appear. The image starts hidden and is shown only if a thumbnail
            // loads.
            remoteViews.setTextViewText(R.id.widget_title, NoteUtil.formatDate(noteItem.getModifiedDate()));
            remoteViews.setViewVisibility(R.id.widget_add, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_select, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_setting, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_image, View.GONE);
            // A positive lock date hides the content list and shows the lock icon instead.
            if (noteItem.getLockDate() > 0) {
                remoteViews.setViewVisibility(R.id.widget_lock, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_list_view, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.widget_lock, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_list_view, View.VISIBLE);
                // The path in the pair's first field is loaded as a bitmap; a null pair or a null
                // bitmap leaves the image hidden.
                Pair<String, Boolean> thumb = EntityQueries.getFirstMedia(noteItem);
                if (thumb != null) {
                    Bitmap bitmap = NoteUtil.loadBitmap(context, thumb.first);
                    if (bitmap != null) {
                        remoteViews.setViewVisibility(R.id.widget_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.widget_image, bitmap);
                    }
                }
            }
            remoteViews.setOnClickPendingIntent(R.id.widget_select, createAddNoteIntent(context, widgetId, getWidgetType(), oldBj));
            remoteViews.setOnClickPendingIntent(R.id.widget_setting, createSettingIntent(context, widgetId, getWidgetType(), oldBj));
            // Tapping the title or the content area opens the editor for this note.
            remoteViews.setOnClickPendingIntent(R.id.widget_title, createNoteClickIntent(context, widgetId, getWidgetType(), noteItem, oldBj));
            remoteViews.setOnClickPendingIntent(R.id.widget_content, createNoteClickIntent(context, widgetId, getWidgetType(), noteItem, oldBj));
        }
        // Adapter and row template are set in both states, even while the list is hidden.
        remoteViews.setRemoteAdapter(R.id.widget_list_view, createRemoteViewsIntent(context, widgetId, getWidgetType()));
        remoteViews.setPendingIntentTemplate(R.id.widget_list_view, createTemplateIntent(context, widgetId, getWidgetType(), noteItem, oldBj));
    }

    @Override
    public void onDeleted(Context context, final int[] appWidgetIds) {
        // Null or empty ids do nothing.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }

        // Only the first id is logged. The deletes run later on the IO executor, so records may
        // still exist when this returns.
        Logger2.e("myout", "delete note widget: " + appWidgetIds[0]);
        ThreadPools.getIoExecutor().execute(() -> {
            for (int appWidgetId : appWidgetIds) {
                NoteWidgetDao.getInstance().deleteWidget(appWidgetId);
            }
        });
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }

        // A pending update is taken only when exactly one id arrives, and it is taken on the
        // calling thread before the background task starts. Its updateTime becomes the note id for
        // a new record; with several ids, or nothing pending, the id is 0.
        WidgetRegistry.PendingUpdate pendingUpdate = (appWidgetIds.length == 1) ? WidgetRegistry.getInstance().takePendingUpdate(2) : null;
        final long noteId = (pendingUpdate != null) ? pendingUpdate.updateTime : 0L;
        // 更新widget
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 新添加的widget，先创建记录
                if (appWidgetIds.length == 1 && NoteWidgetDao.getInstance().getWidget(appWidgetIds[0]) == null) {
                    Logger2.e("myout", "create note widget: " + appWidgetIds[0] + ", noteId = " + noteId);
                    NoteWidgetDao.getInstance().createWidget(noteId, appWidgetIds[0], getWidgetType());
                }

                // Request-code seed is the instance hash plus the low 32 bits of the clock. Int
                // addition may wrap negative. Each widget uses four codes, so seeds run 1000,
                // 1004, 1008 for three widgets.
                int oldBj = BaseNoteWidgetProvider.this.hashCode() + (int) System.currentTimeMillis();
                for (int appId : appWidgetIds) {
                    NoteWidget widgetInfo = NoteWidgetDao.getInstance().getWidget(appId);
                    Note noteItem;
                    // No stored record: default settings for this type with the id set, not saved
                    // here, and no note.
                    if (widgetInfo == null) {
                        widgetInfo = WidgetUtils.createWidgetSettings(getWidgetType());
                        widgetInfo.setWidgetId(appId);
                        noteItem = null;
                    } else {
                        noteItem = NoteDao.getInstance().getNote(widgetInfo.getNoteId());
                    }

                    // A missing note, or one with a trash date above 0, is replaced by the
                    // all-notes placeholder, so bindNoteViews always receives a note.
                    if (noteItem == null || noteItem.getTrashDate() > 0) {
                        noteItem = NoteUtils.createAllNotesNote();
                    }

                    updateWidget(context, appWidgetManager, appId, widgetInfo, noteItem, oldBj);
                    oldBj += 4;
                }
            }
        });
    }
}
