/*
 * Builds widget settings and launch intents, maps widget type codes to provider classes, and sends
 * update broadcasts to note widgets. The update paths read widget records from NoteWidgetDao, keep
 * those tied to the given notes, and bucket them by type code: 11–14 for the 3x2 providers, 2 for
 * 1x, 0 for 2x, 21–22 for 4x4 and 1 for 4x. Each bucket's ids go to sendWidgetUpdate through
 * notifyWidgetsOfType. The prune variants clear the widget-note records before broadcasting but
 * use the lists already loaded, so those widgets are still told to redraw. refreshAllWidgets is
 * gated by a one-shot flag in AppSettings.
 */
package app.prefs.store;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.common.IntentUtils;
import app.dao.NoteDao;
import app.dao.NoteWidgetDao;

import app.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.WidgetNoteSelectActivity;
import net.calrorex.notes.activity.WidgetNoteSettingsActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.entity.NoteWidget;
import net.calrorex.notes.widget.NoteWidgetProvider3x2_01;
import net.calrorex.notes.widget.NoteWidgetProvider3x2_02;
import net.calrorex.notes.widget.NoteWidgetProvider3x2_03;
import net.calrorex.notes.widget.NoteWidgetProvider3x2_04;
import net.calrorex.notes.widget.NoteWidgetProvider4x4_01;
import net.calrorex.notes.widget.NoteWidgetProvider4x4_02;
import net.calrorex.notes.widget.NoteWidgetProvider_1x;
import net.calrorex.notes.widget.NoteWidgetProvider_2x;
import net.calrorex.notes.widget.NoteWidgetProvider_4x;

/**
 * 小组件工具类
 */
public class WidgetUtils {

    // ==================== Settings 相关 ====================

    /**
     * 创建空的小组件设置
     */
    public static NoteWidget createWidgetSettings(int widgetType) {
        NoteWidget widget = new NoteWidget();
        // The skin comes from WallpaperLookup's entry for the type. Alpha starts fully opaque at
        // 1.0 and text size at 14.
        widget.setWidgetSkin(WallpaperLookup.getByLegacyType(widgetType).getSkinId());
        widget.setWidgetType(widgetType);
        widget.setWidgetAlpha(1.0f);
        widget.setWidgetTextSize(14);
        return widget;
    }

    // ==================== Intent 创建 ====================

    /**
     * 创建启动 NoteEditActivity 的 Intent
     */
    public static Intent createNoteEditIntent(Context context, int id, int widgetType, Note note) {
        // The note id chooses what the editor opens, and note must be non-null here. The widget
        // id, widget type and unlockIfNeed=true travel as extras.
        Intent intent = NoteEditActivity.getEditIntent(context, note.getId());
        IntentUtils.applyLaunchOptions(intent, true, true);
        intent.putExtra("widgetId", id);
        intent.putExtra("widgetType", widgetType);
        intent.putExtra("unlockIfNeed", true);
        return intent;
    }

    /**
     * 创建启动 NoteSelectActivity 的 Intent
     */
    public static Intent createNoteSelectIntent(Context context, int id, int widgetType) {
        Intent intent = new Intent(context, WidgetNoteSelectActivity.class);
        // These extras use the keys key_widget_id and key_widget_type, unlike the widgetId and
        // widgetType keys of the edit intent, so receivers must read the matching names.
        intent.putExtra("key_widget_id", id);
        intent.putExtra("key_widget_type", widgetType);
        IntentUtils.applyLaunchOptions(intent, true, true);
        return intent;
    }

    /**
     * 创建启动 WidgetNoteSettingsActivity 的 Intent
     */
    public static Intent createWidgetSettingsIntent(Context context, int id, int widgetType) {

        Intent intent = new Intent(context, WidgetNoteSettingsActivity.class);
        intent.putExtra("key_widget_id", id);
        intent.putExtra("key_widget_type", widgetType);
        IntentUtils.applyLaunchOptions(intent, true, true);
        return intent;
    }

    // ==================== Provider 映射 ====================

    /**
     * 根据类型获取 Widget Provider 类
     */
    public static Class<? extends AppWidgetProvider> getProviderClass(int type) {
        // This mapping must stay in step with the type branches in updateWidgetsOfNote and
        // updateWidgetsForNotesAndPrune. Unknown types return null, which sendWidgetUpdate treats
        // as nothing to send.
        if (type == 11) return NoteWidgetProvider3x2_01.class;
        if (type == 12) return NoteWidgetProvider3x2_02.class;
        if (type == 13) return NoteWidgetProvider3x2_03.class;
        if (type == 14) return NoteWidgetProvider3x2_04.class;
        if (type == 2) return NoteWidgetProvider_1x.class;
        if (type == 0) return NoteWidgetProvider_2x.class;
        if (type == 21) return NoteWidgetProvider4x4_01.class;
        if (type == 22) return NoteWidgetProvider4x4_02.class;
        if (type == 1) return NoteWidgetProvider_4x.class;
        return null;
    }

    // ==================== 刷新小组件 ====================

    /**
     * 刷新所有小组件
     */
    public static void refreshAllWidgets(Context context) {
        // Runs only while the refresh flag is set and clears it at the end, so a second call does
        // nothing until the flag is set again.
        if (AppSettings.getInstance().isWidgetRefreshNeeded()) {
            // 处理 2x 和 4x 小组件
            List<NoteWidget> widgets2x = NoteWidgetDao.getInstance().getWidgetsByType(0);
            // Only type 0 and type 1 records are gathered here for the two direct broadcasts
            // below.
            List<NoteWidget> widget4x = NoteWidgetDao.getInstance().getWidgetsByType(1);
            int[] widgetIds2x = new int[widgets2x.size()];

            int[] widgetIds4x = new int[widget4x.size()];
            for (int i = 0; i < widgets2x.size(); i++) {
                widgetIds2x[i] = widgets2x.get(i).getWidgetId();
            }

            for (int i = 0; i < widget4x.size(); i++) {
                widgetIds4x[i] = widget4x.get(i).getWidgetId();
            }
            // An empty id array makes sendWidgetUpdate return without broadcasting.
            sendWidgetUpdate(context, widgetIds2x, NoteWidgetProvider_2x.class);
            sendWidgetUpdate(context, widgetIds4x, NoteWidgetProvider_4x.class);
            NoteWidgetIntents.sendWidgetUpdate(context);
            // The flag is cleared only after all three sends have been issued.
            AppSettings.getInstance().setWidgetRefreshNeeded(false);
        }

    }

    /**
     * 刷新搜索小组件
     */
    public static void refreshSearchWidgets(Context context) {
        // Notes under Label.SEARCH_NOTE are refreshed without pruning; when there are none,
        // updateWidgetsForNotes is not called.
        List<Note> searchLabels = NoteDao.getInstance().queryNotesByLabel(Label.SEARCH_NOTE);
        if (!searchLabels.isEmpty()) {
            updateWidgetsForNotes(context, searchLabels);
        }
    }

    /**
     * 更新某个笔记的所有小组件
     *
     * @param context 上下文
     * @param noteId  笔记 ID
     * @param remove  是否移除该笔记的小组件记录
     */
    private static void updateWidgetsOfNote(Context context, long noteId, boolean remove) {
        // 获取该笔记关联的所有 Widget
        List<NoteWidget> widgetsOfNote = NoteWidgetDao.getInstance().getWidgetsByNote(noteId);
        // A note with no widgets returns before any grouping, clearing or broadcast, so remove has
        // no effect in that case.
        if (widgetsOfNote.isEmpty()) {
            return;
        }

        // 按 Widget 类型分组
        List<NoteWidget> widget3x2_01 = new ArrayList<>(widgetsOfNote.size());
        List<NoteWidget> widget3x2_02 = new ArrayList<>(widgetsOfNote.size());
        List<NoteWidget> widget3x2_03 = new ArrayList<>(widgetsOfNote.size());
        List<NoteWidget> widget3x2_04 = new ArrayList<>(widgetsOfNote.size());
        List<NoteWidget> widget1x = new ArrayList<>(widgetsOfNote.size());
        List<NoteWidget> widget2x = new ArrayList<>(widgetsOfNote.size());
        List<NoteWidget> widget4x4_01 = new ArrayList<>(widgetsOfNote.size());
        List<NoteWidget> widget4x4_02 = new ArrayList<>(widgetsOfNote.size());
        List<NoteWidget> widget4x = new ArrayList<>(widgetsOfNote.size());

        // Each widget lands in at most one bucket. A type code outside the nine listed ones is
        // dropped and never notified.
        for (NoteWidget widget : widgetsOfNote) {
            if (widget.getWidgetType() == 11) {
                widget3x2_01.add(widget);
            } else if (widget.getWidgetType() == 12) {
                widget3x2_02.add(widget);
            } else if (widget.getWidgetType() == 13) {
                widget3x2_03.add(widget);
            } else if (widget.getWidgetType() == 14) {
                widget3x2_04.add(widget);
            } else if (widget.getWidgetType() == 2) {
                widget1x.add(widget);
            } else if (widget.getWidgetType() == 0) {
                widget2x.add(widget);
            } else if (widget.getWidgetType() == 21) {
                widget4x4_01.add(widget);
            } else if (widget.getWidgetType() == 22) {
                widget4x4_02.add(widget);
            } else if (widget.getWidgetType() == 1) {
                widget4x.add(widget);
            }
        }

        // 移除该笔记的小组件记录
        if (remove) {
            // Records are cleared before notifying, but the buckets already hold the widgets, so
            // those widgets still receive the update broadcast.
            NoteWidgetDao.getInstance().clearWidgetsOfNote(noteId);
        }

        // 更新所有类型的小组件
        notifyWidgetsOfType(context, widget3x2_01, NoteWidgetProvider3x2_01.class);
        notifyWidgetsOfType(context, widget3x2_02, NoteWidgetProvider3x2_02.class);
        notifyWidgetsOfType(context, widget3x2_03, NoteWidgetProvider3x2_03.class);
        notifyWidgetsOfType(context, widget3x2_04, NoteWidgetProvider3x2_04.class);
        notifyWidgetsOfType(context, widget1x, NoteWidgetProvider_1x.class);
        notifyWidgetsOfType(context, widget2x, NoteWidgetProvider_2x.class);
        notifyWidgetsOfType(context, widget4x4_01, NoteWidgetProvider4x4_01.class);
        notifyWidgetsOfType(context, widget4x4_02, NoteWidgetProvider4x4_02.class);
        notifyWidgetsOfType(context, widget4x, NoteWidgetProvider_4x.class);
    }

    /**
     * 根据指定的笔记更新小组件
     */
    public static void updateWidgetsForNotes(Context context, List<Note> notes) {
        // Delegates with remove set to false, so widget records are kept.
        updateWidgetsForNotesAndPrune(context, notes, false);
    }

    /**
     * 通知指定类型的所有小组件更新
     */
    private static void notifyWidgetsOfType(Context context,
                                            List<NoteWidget> widgetsOfNote,
                                            Class<? extends AppWidgetProvider> widgetClass) {
        // An empty list leaves ids null, which sendWidgetUpdate ignores, so a type with no widgets
        // sends nothing.
        int[] widgetIds = null;
        if (!widgetsOfNote.isEmpty()) {
            widgetIds = new int[widgetsOfNote.size()];
            for (int i = 0; i < widgetsOfNote.size(); i++) {
                widgetIds[i] = widgetsOfNote.get(i).getWidgetId();
            }
        }
        sendWidgetUpdate(context, widgetIds, widgetClass);
    }

    /**
     * 根据指定的笔记列表更新小组件
     *
     * @param context 上下文
     * @param notes   笔记列表
     * @param remove  是否移除相关笔记的小组件记录
     */
    public static void updateWidgetsForNotesAndPrune(Context context, List<Note> notes, boolean remove) {
        // Loads every widget once and filters in memory. It returns early if there are no widgets
        // or no notes.
        List<NoteWidget> allWidgets = NoteWidgetDao.getInstance().getAllWidgets();
        if (allWidgets.isEmpty() || notes.isEmpty()) {
            return;
        }

        // 按 Widget 类型分组
        List<NoteWidget> widget3x2_01 = new ArrayList<>(allWidgets.size());
        List<NoteWidget> widget3x2_02 = new ArrayList<>(allWidgets.size());
        List<NoteWidget> widget3x2_03 = new ArrayList<>(allWidgets.size());
        List<NoteWidget> widget3x2_04 = new ArrayList<>(allWidgets.size());
        List<NoteWidget> widget1x = new ArrayList<>(allWidgets.size());
        List<NoteWidget> widget2x = new ArrayList<>(allWidgets.size());
        List<NoteWidget> widget4x4_01 = new ArrayList<>(allWidgets.size());
        List<NoteWidget> widget4x4_02 = new ArrayList<>(allWidgets.size());
        List<NoteWidget> widget4x = new ArrayList<>(allWidgets.size());

        // 构建笔记 ID 映射表
        HashMap<Long, Note> noteMap = new HashMap<>();
        // Keyed by note id, so notes sharing an id collapse to one entry; only membership in the
        // map is checked later.
        for (Note note : notes) {
            noteMap.put(note.getId(), note);
        }

        // 收集相关笔记 ID
        HashSet<Long> relatedNoteIds = new HashSet<>();
        for (NoteWidget widget : allWidgets) {
            long noteId = widget.getNoteId();
            // A widget is kept only if its note id is in the map. For example, notes 3 and 7 with
            // widgets on notes 3, 5 and 7 keep the widgets on 3 and 7 and record ids 3 and 7.
            if (null != noteMap.get(noteId)) {
                relatedNoteIds.add(noteId);
                if (widget.getWidgetType() == 11) {
                    widget3x2_01.add(widget);
                } else if (widget.getWidgetType() == 12) {
                    widget3x2_02.add(widget);
                } else if (widget.getWidgetType() == 13) {
                    widget3x2_03.add(widget);
                } else if (widget.getWidgetType() == 14) {
                    widget3x2_04.add(widget);
                } else if (widget.getWidgetType() == 2) {
                    widget1x.add(widget);
                } else if (widget.getWidgetType() == 0) {
                    widget2x.add(widget);
                } else if (widget.getWidgetType() == 21) {
                    widget4x4_01.add(widget);
                } else if (widget.getWidgetType() == 22) {
                    widget4x4_02.add(widget);
                } else if (widget.getWidgetType() == 1) {
                    widget4x.add(widget);
                }
            }
        }

        // No widget pointed at any given note, so nothing is cleared or sent.
        if (relatedNoteIds.isEmpty()) {
            return;
        }

        // 移除相关笔记的小组件记录
        if (remove) {
            // Clears records only for notes that actually had widgets, not for every note passed
            // in.
            NoteWidgetDao.getInstance().clearWidgetsOfNotes(relatedNoteIds);
        }

        // 更新所有类型的小组件
        notifyWidgetsOfType(context, widget3x2_01, NoteWidgetProvider3x2_01.class);
        notifyWidgetsOfType(context, widget3x2_02, NoteWidgetProvider3x2_02.class);
        notifyWidgetsOfType(context, widget3x2_03, NoteWidgetProvider3x2_03.class);
        notifyWidgetsOfType(context, widget3x2_04, NoteWidgetProvider3x2_04.class);
        notifyWidgetsOfType(context, widget1x, NoteWidgetProvider_1x.class);
        notifyWidgetsOfType(context, widget2x, NoteWidgetProvider_2x.class);
        notifyWidgetsOfType(context, widget4x4_01, NoteWidgetProvider4x4_01.class);
        notifyWidgetsOfType(context, widget4x4_02, NoteWidgetProvider4x4_02.class);
        notifyWidgetsOfType(context, widget4x, NoteWidgetProvider_4x.class);
    }

    /**
     * 刷新某个笔记的所有小组件
     */
    public static void refreshWidgetsForNote(Context context, Note note) {
        // Delegates with remove set to false.
        refreshWidgetsForNoteAndPrune(context, note, false);
    }

    /**
     * 刷新某个笔记的所有小组件（带记录移除选项）
     *
     * @param remove 是否移除该笔记的小组件记录
     */
    public static void refreshWidgetsForNoteAndPrune(Context context, Note note, boolean remove) {
        // Only the note's id is used, so the other fields of the passed note do not matter here.
        long rowId = note.getId();
        updateWidgetsOfNote(context, rowId, remove);
    }

    // ==================== 发送广播 ====================

    /**
     * 发送小组件更新广播
     *
     * @param context     上下文
     * @param ids         小组件 ID 数组
     * @param widgetClass Provider 类
     */
    public static void sendWidgetUpdate(Context context, int[] ids, Class<? extends AppWidgetProvider> widgetClass) {
        // Null or empty ids, or a null provider class such as getProviderClass returns for an
        // unknown type, send nothing.
        if (ids == null || ids.length <= 0 || widgetClass == null) {
            return;
        }

        Logger2.print("myout", "widgetIds.length = " + ids.length);

        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The component and package make this an explicit broadcast to this app's provider class,
        // and the ids extra names the widget instances to update.
        intent.setComponent(new ComponentName(context, widgetClass));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        // Per the platform flag, the broadcast is not delivered to packages in the stopped state.
        intent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
