/*
 * Base home-screen widget provider whose subclasses differ only in the layout id they supply.
 * updateWidgetViews builds a fresh RemoteViews for each widget id. In it, a tap on the title area
 * opens the launcher entry of ActivityMain, and three buttons open NoteEditActivity, each with its
 * own action string. onDeleted hands each removed id to the shared NoteDataManager singleton.
 */
package net.calrorex.notes.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.task.notes.R;

import data.core.notes.store.NoteDataManager;

import net.calrorex.notes.ui.ActivityMain;
import net.calrorex.notes.ui.NoteEditActivity;

public abstract class NoteWidgetProvider extends AppWidgetProvider {
    /**
     * Layout inflated for every widget; it must contain the four view ids bound in
     * updateWidgetViews.
     */
    protected abstract int getLayoutId();

    protected void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        if (appWidgetIds == null || appWidgetIds.length == 0) return;
        for (int appWidgetId : appWidgetIds) {
            // Ids equal to -1 are skipped, and every other id gets its whole view set replaced.
            if(appWidgetId == -1) continue;
            RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(context, ActivityMain.class);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // The request code is the uptime in milliseconds truncated to int; the three note
            // buttons below use the same scheme.
            views.setOnClickPendingIntent(R.id.create_widget_title_layout
                    , PendingIntent.getActivity(context
                            , (int) SystemClock.elapsedRealtime(), intent, 0));

            //添加不设置类别的快速记事点击动作intent
            Intent intent1 = new Intent(context, NoteEditActivity.class);
            // Each button gets a distinct action, which keeps the three PendingIntents from
            // matching one another, since extras are ignored when PendingIntents are compared.
            intent1.setAction("NOTE_BOOK_WIDGET_ACTION_CREATE_EMPTY");
            intent1.putExtra("onthers", true);
            views.setOnClickPendingIntent(R.id.create_normal_note
                    , PendingIntent.getActivity(context
                            , (int) SystemClock.elapsedRealtime(), intent1, 0));


            //添加列表类别的快速记事点击动作intent
            Intent intent2 = new Intent(context, NoteEditActivity.class);
            intent2.setAction("NOTE_BOOK_WIDGET_ACTION_CREATE_LIST");
            intent2.putExtra("onthers", true);
            views.setOnClickPendingIntent(R.id.create_list_note
                    , PendingIntent.getActivity(context
                            , (int) SystemClock.elapsedRealtime(), intent2, 0));


            //添加附件类别的快速记事点击动作intent
            Intent intent3 = new Intent(context, NoteEditActivity.class);
            intent3.setAction("NOTE_BOOK_WIDGET_ACTION_CREATE_ATTACHMENT");
            intent3.putExtra("onthers", true);
            views.setOnClickPendingIntent(R.id.create_attachment_note
                    , PendingIntent.getActivity(context
                            , (int) SystemClock.elapsedRealtime(), intent3, 0));

            // Pushes the views built in this pass for this single widget id.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    //空实现，子类可重写
    public void onUpdate2(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Null or empty arrays do nothing; otherwise removeWidget runs once for each id other than
        // -1.
        if(appWidgetIds == null || appWidgetIds.length == 0) return;
        for(int i = 0; i < appWidgetIds.length; i++) {
            if (appWidgetIds[i] != -1) NoteDataManager.getInstance().removeWidget(appWidgetIds[i]);
        }
    }
}
