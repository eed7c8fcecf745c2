/*
 * Shortcut widget with fixed buttons: one opens the launcher screen, three create notes of
 * different types, one creates a note that opens recording on start, and one opens a doodle.
 * onUpdate builds one RemoteViews with six click targets and pushes it to every given id in a
 * single call; nothing is stored and no background work runs. Each static builder derives its
 * request code from a fresh clock read plus a per-button offset.
 */
package net.calrorex.notes.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.prisario.richeditorlibrary.activity.DoodleActivity;
import com.task.notes.R;

import app.common.IntentUtils;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Label;

/**
 * 快捷方式小部件
 */
public class CreateWidget extends AppWidgetProvider {

    /**
     * Every id gets identical views, so one updateAppWidget(int[], ...) call covers them all;
     * exceptions are printed and swallowed.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_create);
        remoteViews.setOnClickPendingIntent(R.id.create_widget_title_layout, createTitleIntent(context));
        // Note types 1, 2 and 3 go to the normal, list and attachment buttons, and the type
        // doubles as the request code offset.
        remoteViews.setOnClickPendingIntent(R.id.create_normal_note, createNoteIntent(context, 1));
        remoteViews.setOnClickPendingIntent(R.id.create_list_note, createNoteIntent(context, 2));
        remoteViews.setOnClickPendingIntent(R.id.create_attachment_note, createNoteIntent(context, 3));
        remoteViews.setOnClickPendingIntent(R.id.create_record_note, createRecordIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.create_doodle_note, createDoodleIntent(context));

        try {
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Doodle screen opened with the all-notes label, using request offset 1001.
     */
    public static PendingIntent createDoodleIntent(Context context) {
        Intent doodleIntent = new Intent(context, DoodleActivity.class);
        doodleIntent.putExtra("doodle_label", Label.ALL_NOTE);

        IntentUtils.applyLaunchOptions(doodleIntent, true, true);
        // The (int) cast keeps the low 32 bits of the millisecond clock, so the value can be
        // negative; adding 1001 wraps instead of failing.
        int reqCode = (int) System.currentTimeMillis() + 1001;
        return IntentUtils.getActivityPendingIntent(context, reqCode, doodleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createNoteIntent(Context context, int noteType) {
        Intent noteIntent = NoteEditActivity.getCreateIntent(context, Label.ALL_NOTE, noteType);

        IntentUtils.applyLaunchOptions(noteIntent, true, true);
        // Offsets 1 to 3 keep these codes apart from the title (+0), record (+1000) and doodle
        // (+1001) codes, so intents that differ only in extras still get separate PendingIntents.
        int reqCode = (int) System.currentTimeMillis() + noteType;
        return IntentUtils.getActivityPendingIntent(context, reqCode, noteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Same create intent as the type-1 button plus openRecordOnCreate set to true; offset 1000
     * keeps its PendingIntent apart from that button's.
     */
    public static PendingIntent createRecordIntent(Context context) {
        Intent noteIntent = NoteEditActivity.getCreateIntent(context, Label.ALL_NOTE, 1);

        IntentUtils.applyLaunchOptions(noteIntent, true, true);
        noteIntent.putExtra("openRecordOnCreate", true);

        int reqCode = (int) System.currentTimeMillis() + 1000;
        return IntentUtils.getActivityPendingIntent(context, reqCode, noteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Title area opens the launcher intent with offset 0.
     */
    public static PendingIntent createTitleIntent(Context context) {
        Intent mainIntent = IntentUtils.createLauncherIntent(context);

        int reqCode = (int) System.currentTimeMillis();
        return IntentUtils.getActivityPendingIntent(context, reqCode, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
