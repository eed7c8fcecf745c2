/*
 * Lists the app's home-screen widgets as a grid of cards and lets the user add one. A tap asks the
 * launcher to pin that widget where the platform allows it; otherwise it shows WidgetAddDialog. A
 * receiver registered in onCreate and unregistered in onDestroy listens for the pin-success
 * broadcast, then opens the widget's configure screen or shows a toast. Cards come from an inner
 * adapter over a fixed list of ProviderItem records. The column count follows screen width at
 * creation and orientation on configuration changes.
 */
package net.calrorex.notes.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;
import com.lb.library.GradientUtil;
import com.lb.library.LogUtil;
import com.lb.library.ViewBackgroundUtil;
import com.task.notes.R;

import lib.skin.core.ThemeManager;
import app.note.core.NoteIntentExtras;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.tool.DeviceInfo;
import net.calrorex.notes.tool.SpaceItemDecoration;
import net.calrorex.notes.ui.dialog.WidgetAddDialog;
import net.calrorex.notes.ui.base.ActivityBase;
import net.calrorex.notes.widget.CreateWidget;
import net.calrorex.notes.widget.ListWidget;
import net.calrorex.notes.widget.NoteWidgetProvider_1x;
import net.calrorex.notes.widget.NoteWidgetProvider_2x;
import net.calrorex.notes.widget.NoteWidgetProvider_4x;

public class WidgetActivity extends ActivityBase implements View.OnClickListener {

    private RecyclerView recyclerView;
    private AddWidgetReceiver receiver;
    /**
     * Manufacturer names compared case-insensitively with Build.MANUFACTURER. A match sends every
     * tap straight to the dialog, with no pin request.
     */
    private final String[] manufacturers = new String[]{"xiaomi", "Meizu", "vivo"};
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget);
        applyActionBarHeight();
        toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(WidgetActivity.this);
            }
        });
        toolbar.setTitleTextAppearance(this, R.style.AppToolbarTitle);
        applyNightMode(ThemeManager.getInstance().isNightMode());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Adds 8 dp of spacing around each card.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(this, 8.0F)));
        setGridColumns(ScreenUtil.isWideScreen(this));
        WidgetAdapter adapter = new WidgetAdapter(getLayoutInflater());
        // Stable ids hold here because the list is set once and getItemId returns the position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        List<ProviderItem> items = new ArrayList<>();
        // Card order follows this list. Each entry pairs the provider class to pin with its label
        // and preview image.
        items.add(new ProviderItem(CreateWidget.class, R.string.widget4_1, R.mipmap.widget4_1));
        items.add(new ProviderItem(ListWidget.class, R.string.widget4_2, R.mipmap.widget4_2));
        items.add(new ProviderItem(NoteWidgetProvider_1x.class, R.string.widget1_1, R.mipmap.widget1_1));
        items.add(new ProviderItem(NoteWidgetProvider_2x.class, R.string.widget2_2, R.mipmap.widget2_2));
        items.add(new ProviderItem(NoteWidgetProvider_4x.class, R.string.widget4_4, R.mipmap.widget2_2));
        adapter.setItems(items);
        registerAddReceiver(true);
    }

    /**
     * Returns true only when the pin request was handed to the platform: API 26 or later, a
     * launcher that supports pinning, and requestPinAppWidget accepting it. A false result sends
     * the caller to the dialog. Success arrives later as a broadcast of resultIntent through the
     * PendingIntent. Using elapsedRealtime cast to int as the request code gives each request its
     * own PendingIntent instead of updating an earlier one.
     */
    private boolean requestPinWidget(Context context, Class providerClass) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= 26 && appWidgetManager.isRequestPinAppWidgetSupported()) {
            ComponentName myProvider = new ComponentName(context, providerClass);
            // This action string must match the receiver's IntentFilter and the check in
            // onReceive, or the success broadcast is never handled.
            String intetnAction = "action_widget_add_success";
            Intent resultIntent = new Intent(intetnAction);
            PendingIntent successBack = PendingIntent.getBroadcast(context, (int) SystemClock.elapsedRealtime(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            return appWidgetManager.requestPinAppWidget(myProvider, null, successBack);
        }
        return false;
    }

    /**
     * An empty manufacturer counts as restricted, and so does any listed name. Both sides are
     * lower-cased before comparing, so a name that differs only in letter case still matches.
     */
    private boolean isRestrictedManufacturer() {
        String deviceManufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(deviceManufacturer)) {
            return true;
        }
        for (String s : manufacturers) {
            if (s.toLowerCase().equals(deviceManufacturer.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the success broadcast. It reads the new widget id, or -1 if it is absent. If the
     * provider declares a configure activity, it launches that activity with the id and type 1;
     * otherwise it shows a success toast. The whole step is skipped for one manufacturer.
     */
    private class AddWidgetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("action_widget_add_success")) {
                    if (!DeviceInfo.getManufacturer().toLowerCase().equals("huawei")) {
                        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                        AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
                        if (providerInfo.configure != null) {
                            Intent intent1 = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                            intent1.setComponent(providerInfo.configure);
                            intent1.putExtra(NoteIntentExtras.EXTRA_TYPE, 1);
                            intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                            LogUtil.log("mytest1", appWidgetId + "----widgetActivituy");
                            // The start goes through the application context, which is not an
                            // activity, so FLAG_ACTIVITY_NEW_TASK is required.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.getApplicationContext().startActivity(intent1);
                        } else {
                            ToastUtil.show(context, R.string.dlg_add_widget_success, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        }
    }

    private void registerAddReceiver(boolean isAdd) {
        if (isAdd) {
            receiver = new AddWidgetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_widget_add_success");
            // From API 33, a dynamically registered receiver must state whether it is exported;
            // here it is registered as not exported.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        } else {
            // The null check covers the case where registration never ran before onDestroy.
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerAddReceiver(false);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds one card: the widget provider class to pin, plus its label and image resources.
     */
    private class ProviderItem {
        Class provider;
        int labelRes;
        int iconRes;

        public ProviderItem(Class provider, int labelRes, int iconRes) {
            this.provider = provider;
            this.labelRes = labelRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * Each holder is its own click listener and pins the provider of the item last bound to it.
     */
    private class WidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;
        View container;
        ProviderItem item;

        WidgetViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.widget_image);
            title = (TextView) itemView.findViewById(R.id.widget_title);
            container = itemView.findViewById(R.id.widget_item);
            itemView.setOnClickListener(this);
            int light;
            int dark;
            // The two colors swap with the theme, so the colour matching the current theme is
            // always passed first to the gradient. The card corners get a 6 dp radius.
            if (ThemeManager.getInstance().isNightMode()) {
                light = getResources().getColor(R.color.widget_night_color);
                dark = getResources().getColor(R.color.widget_day_color);
            } else {
                light = getResources().getColor(R.color.widget_day_color);
                dark = getResources().getColor(R.color.widget_night_color);
            }
            int radious = DensityUtil.dpToPx(WidgetActivity.this, 6.0F);
            ViewBackgroundUtil.setBackground(itemView.findViewById(R.id.widget_item), GradientUtil.create(light, dark, radious));
        }

        public void bind(ProviderItem item) {
            this.item = item;
            icon.setImageResource(item.iconRes);
            title.setText(this.item.labelRes);
        }

        /**
         * Restricted manufacturers and API levels below 26 always get the dialog. Otherwise a pin
         * request is tried, and the dialog appears only if it returns false.
         */
        @Override
        public void onClick(View v) {
            if (isRestrictedManufacturer()) {
                WidgetAddDialog dialog = new WidgetAddDialog();
                dialog.show(WidgetActivity.this.getSupportFragmentManager(), null);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (requestPinWidget(WidgetActivity.this, item.provider)) {

                    } else {
                        WidgetAddDialog dialog = new WidgetAddDialog();
                        dialog.show(WidgetActivity.this.getSupportFragmentManager(), null);
                    }
                } else {
                    WidgetAddDialog dialog = new WidgetAddDialog();
                    dialog.show(WidgetActivity.this.getSupportFragmentManager(), null);
                }
            }
        }
    }

    private class WidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {

        private final List<ProviderItem> items = new ArrayList<>();
        private LayoutInflater inflater;

        WidgetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(WidgetViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WidgetViewHolder(inflater.inflate(R.layout.activity_widget_item, parent, false));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Copies the given entries into the adapter's own list and redraws all cards.
         */
        public void setItems(List<ProviderItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Override
    public void applyNightMode(boolean nightMode) {
        super.applyNightMode(nightMode);
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    /**
     * Applies the action bar height to the activity's content view.
     */
    @Override
    public void applyActionBarHeight() {
        setActionBarHeight(findViewById(android.R.id.content));
    }

    /**
     * Three columns on wide screens, otherwise two.
     */
    private void setGridColumns(boolean isWideScreen) {
        recyclerView.setLayoutManager(new GridLayoutManager(this, isWideScreen ? 3 : 2));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a configuration change, landscape gets three columns and portrait gets two.
        setGridColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }
}
