/*
 * Desktop widget provider that supplies the widget_entity layout to its parent and sends each
 * widget update through the parent's onUpdate2 instead of onUpdate.
 */
package net.calrorex.notes.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.task.notes.R;

//实体桌面小部件
public class EntityWidget extends NoteWidgetProvider {

    @Override
    protected int getLayoutId() {
        return R.layout.widget_entity;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate2(context, appWidgetManager, appWidgetIds);
    }
}
