/*
 * Builds the intents that widgets use to open screens, and broadcasts updates to the list widget.
 * Every launch intent passes through IntentUtils.applyLaunchOptions with both options set to true,
 * so all of them share the same launch behaviour.
 */
package app.prefs.store;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.WidgetLabelSelectActivity;
import net.calrorex.notes.activity.WidgetLabelSettingsActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.LabelWidget;
import net.calrorex.notes.widget.ListWidget;

import app.common.IntentUtils;
import skin.SkinCatalog;

public class NoteWidgetIntents {

    public static Intent newEditIntent(Context context, Label label) {
        // The 1 is passed through to getCreateIntent unchanged.
        Intent intent = NoteEditActivity.getCreateIntent(context, label, 1);
        IntentUtils.applyLaunchOptions(intent, true, true);
        return intent;
    }

    /**
     * A new widget configuration with the default skin from SkinCatalog and an alpha of 1, which
     * is fully opaque.
     */
    public static LabelWidget createDefaultLabelWidget() {
        LabelWidget widget = new LabelWidget();
        widget.setWidgetSkin(SkinCatalog.INSTANCE.getDefaultSkin());
        widget.setWidgetAlpha(1f);
        return widget;
    }

    public static Intent createMainIntent(Context context, Label label) {
        Intent intent = new Intent(context, MainActivity.class);
        IntentUtils.applyLaunchOptions(intent, true, true);
        return intent;
    }

    public static Intent createLabelSelectIntent(Context context, int widgetId) {
        Intent intent = new Intent(context, WidgetLabelSelectActivity.class);
        // The widget id travels in the "key_widget_id" extra, the same key that
        // createLabelSettingsIntent uses.
        intent.putExtra("key_widget_id", widgetId);
        IntentUtils.applyLaunchOptions(intent, true, true);
        return intent;
    }

    public static Intent createUnlockEditIntent(Context context, long noteId) {
        Intent intent = NoteEditActivity.getEditIntent(context, noteId);
        // Adds the "unlockIfNeed" flag to the edit intent for noteId.
        intent.putExtra("unlockIfNeed", true);
        IntentUtils.applyLaunchOptions(intent, true, true);
        return intent;
    }

    public static Intent createLabelSettingsIntent(Context context, int widgetId) {
        Intent intent = new Intent(context, WidgetLabelSettingsActivity.class);
        intent.putExtra("key_widget_id", widgetId);
        IntentUtils.applyLaunchOptions(intent, true, true);
        return intent;
    }

    /**
     * Sends an explicit update broadcast naming every ListWidget instance. The component and
     * package limit delivery to this app's ListWidget provider, and stopped packages are excluded.
     */
    public static void sendWidgetUpdate(Context context) {
        ComponentName component = new ComponentName(context, ListWidget.class);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(component);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(component);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        intent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
