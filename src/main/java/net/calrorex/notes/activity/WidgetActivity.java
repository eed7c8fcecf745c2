/*
 * Lists the available widget styles in a grid and asks the launcher to pin the one tapped. Styles
 * that need no note are pinned directly. Note-bound styles use the note id from the launch intent;
 * without one, they store the provider class in WidgetRegistry and open a note picker whose result
 * returns through onActivityResult. Before each note-bound pin request, a pending update is
 * recorded in WidgetRegistry and removed again if the request is refused. A broadcast receiver
 * listens for the pin success callback, shows a toast and, when a note was given, closes the
 * screen.
 */
package net.calrorex.notes.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.task.notes.R;

import app.common.ClickThrottle;
import app.common.ColorUtils;
import app.common.CollectionUtils;
import utils.DensityUtils;
import app.executor.MainThreadHandler;
import utils.ScreenUtils;
import utils.StatusBarHelper;
import utils.ToastUtils;
import utils.ViewUtils;

import app.common.IntentUtils;
import app.dialog.WidgetTipsDialog;
import app.event.Theme;
import app.event.ThemeManager;
import app.prefs.store.WidgetRegistry;
import app.theme2.ThemeConfig;
import app.decoration2.GridSpacingItemDecoration;

import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.widget.CreateWidget;
import net.calrorex.notes.widget.ListWidget;

import skin.SkinCatalog;

public class WidgetActivity extends BaseActivity {

    private RecyclerView.ItemDecoration itemDecoration;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private AddWidgetReceiver addWidgetReceiver;
    /**
     * Note id from the launch intent; zero or less means no note was given, which changes the
     * title, the style list and the tap handling.
     */
    private long noteId;

    /**
     * Returns false below API 26 or when the launcher cannot pin, so callers can undo their
     * bookkeeping. The success callback is a broadcast carrying the action that AddWidgetReceiver
     * listens for.
     */
    private boolean requestPinWidget(Context context, Class<? extends AppWidgetProvider> clazz) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= 26 && manager.isRequestPinAppWidgetSupported()) {
            Intent intent = new Intent("action_widget_add_success");
            // The request code comes from the uptime clock, so each request gets its own
            // PendingIntent instead of updating an earlier one.
            PendingIntent successCallback = IntentUtils.getBroadcastPendingIntent(context, (int) SystemClock.elapsedRealtime(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return manager.requestPinAppWidget(new ComponentName(context, clazz), null, successCallback);
        }
        return false;
    }

    /**
     * Passing 0 opens the screen without a note.
     */
    public static void start(BaseActivity activity) {
        startWithNote(activity, 0);
    }

    public static void startWithNote(BaseActivity activity, long noteId) {
        Intent intent = new Intent(activity, WidgetActivity.class);
        intent.putExtra("key_note_id", noteId);
        activity.startActivity(intent);
    }

    private void registerAddReceiver(boolean register) {
        if (register) {
            addWidgetReceiver = new AddWidgetReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_widget_add_success");
            // From API 34, a receiver registered at runtime needs an explicit export flag; this
            // one is registered exported.
            if (Build.VERSION.SDK_INT >= 34) {
                registerReceiver(addWidgetReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(addWidgetReceiver, intentFilter);
            }
        } else if (addWidgetReceiver != null) {
            // Reached only when a receiver was registered earlier, so unregistering without a
            // prior register is skipped.
            unregisterReceiver(addWidgetReceiver);
        }
    }

    private void updateGridLayout(boolean isWide) {
        if (recyclerView != null) {
            // The decoration is removed and re-added around the span change so it is never
            // attached twice.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            // Three columns when wide, two otherwise.
            int spanCount = isWide ? 3 : 2;
            if (gridLayoutManager == null) {
                gridLayoutManager = new GridLayoutManager(this, spanCount);
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                gridLayoutManager.setSpanCount(spanCount);
            }
            if (itemDecoration == null) {
                // A single decoration with 8 dp spacing is built once and reused on every later
                // layout change.
                int itemSpacing = DensityUtils.dpToPx(this, 8);
                itemDecoration = new GridSpacingItemDecoration(gridLayoutManager, itemSpacing, itemSpacing, itemSpacing);
            }
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    @Override
    protected void initView(View savedInstanceState, Bundle savedInstanceState1) {
        Intent intent = getIntent();
        noteId = intent != null ? intent.getLongExtra("key_note_id", 0) : 0;
        StatusBarHelper.applyStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        // With a note, the title asks the user to pick a style; otherwise it is the general widget
        // title.
        toolbar.setTitle(noteId > 0 ? R.string.select_widget_style : R.string.widget);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (ThemeConfig.enabled) {
            toolbar.inflateMenu(R.menu.menu_activity_settings);
        }
        recyclerView = findViewById(R.id.recyclerView);
        // The first layout uses the wide-screen check; later configuration changes use orientation
        // instead.
        updateGridLayout(ScreenUtils.isWideScreen(this));
        recyclerView.setAdapter(new WidgetAdapter());
        registerAddReceiver(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    public boolean applyTo(Theme theme, Object target, View view) {
        // Widget items get a rounded 6 dp background at alpha 0x10 (about 6%) of black or white by
        // mode, with the theme accent passed as the second color.
        if ("widgetItem".equals(target)) {
            int radius = DensityUtils.dpToPx(this, 6);
            Drawable background = ColorUtils.createRoundedDrawable(theme.isLightMode() ? 0x10000000 : 0x10ffffff, theme.getAccentColor(), radius);
            ViewUtils.setBackground(view, background);
            return true;
        }
        return super.applyTo(theme, target, view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The stored provider class is taken on every result, before the request code is checked.
        Class clazz = WidgetRegistry.getInstance().takeProviderClass();
        // Only OK picker results that carry data continue; 100001 maps to pending type 1 and
        // 100002 to type 2.
        if (clazz != null && (requestCode == 100001 || requestCode == 100002) && resultCode == RESULT_OK && data != null) {
            long extra = data.getLongExtra("EXTRA_DATA", 0);
            int type = requestCode == 100001 ? 1 : 2;
            // Deferred by 100 ms. The pending update is recorded before the pin request and
            // removed if requestPinWidget returns false, so no entry is left behind when pinning
            // is refused.
            MainThreadHandler.getInstance().postDelayed(() -> {
                WidgetRegistry.getInstance().addPendingUpdate(type, clazz, extra);
                if (!requestPinWidget(this, clazz)) {
                    WidgetRegistry.getInstance().removePendingUpdate(type);
                }
            }, 100);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gets three columns, portrait two.
        updateGridLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onDestroy() {
        // Pending updates are cleared and the receiver released before BaseActivity's teardown.
        WidgetRegistry.getInstance().clearPendingUpdates();
        registerAddReceiver(false);
        super.onDestroy();
    }

    /**
     * One widget style: its provider class plus the title and preview icon resources shown in the
     * grid.
     */
    public static class WidgetInfo {
        Class<? extends AppWidgetProvider> providerClass;
        int titleRes;
        int iconRes;

        public WidgetInfo(Class<? extends AppWidgetProvider> providerClass, int titleRes, int iconRes) {
            this.providerClass = providerClass;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    private class WidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView imageView;
        View itemLayout;
        WidgetInfo widgetInfo;

        public WidgetViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.widget_image);
            titleView = view.findViewById(R.id.widget_title);
            itemLayout = view.findViewById(R.id.widget_item);
            view.setOnClickListener(this);
        }

        public void bind(WidgetInfo widgetInfo) {
            this.widgetInfo = widgetInfo;
            titleView.setText(widgetInfo.titleRes);
            imageView.setImageResource(widgetInfo.iconRes);
        }

        @Override
        public void onClick(View v) {
            // Without pin support, the tips dialog is shown instead, and only when
            // ClickThrottle.allow permits it.
            if (!WidgetRegistry.isPinWidgetSupported(WidgetActivity.this)) {
                if (ClickThrottle.allow()) {
                    new WidgetTipsDialog().show(getSupportFragmentManager(), null);
                }
                return;
            }
            // CreateWidget and ListWidget need no note and are pinned directly.
            if (widgetInfo.providerClass == CreateWidget.class) {
                requestPinWidget(WidgetActivity.this, widgetInfo.providerClass);
            } else if (widgetInfo.providerClass == ListWidget.class) {
                requestPinWidget(WidgetActivity.this, widgetInfo.providerClass);
            } else {
                // A note-bound style with no note stores the provider class and opens the picker
                // with code 100002; the flow continues in onActivityResult.
                if (noteId <= 0) {
                    WidgetRegistry.getInstance().setProviderClass(widgetInfo.providerClass);
                    WidgetNoteSelectActivity.start(WidgetActivity.this, 100002);
                } else {
                    // With the note already known, a type 2 pending update is recorded for it,
                    // then rolled back if the pin request is refused.
                    WidgetRegistry.getInstance().addPendingUpdate(2, widgetInfo.providerClass, noteId);
                    if (!requestPinWidget(WidgetActivity.this, widgetInfo.providerClass)) {
                        WidgetRegistry.getInstance().removePendingUpdate(2);
                    }
                }
            }
        }
    }

    private class WidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {
        private final List<WidgetInfo> widgetInfos;
        private final LayoutInflater inflater;

        WidgetAdapter() {
            inflater = getLayoutInflater();
            // Which styles are listed depends on whether a note id was given.
            widgetInfos = SkinCatalog.getWidgetInfos(noteId <= 0);
        }

        @Override
        public void onBindViewHolder(WidgetViewHolder holder, int position) {
            // The current theme is applied to each bound item view, with this activity passed
            // along, before the data is bound.
            ThemeManager.getInstance().applyWith(holder.itemView, WidgetActivity.this);
            holder.bind(widgetInfos.get(position));
        }

        @Override
        public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WidgetViewHolder(inflater.inflate(R.layout.activity_widget_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.sizeOf(widgetInfos);
        }
    }

    private class AddWidgetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            // Only the success action is handled; other intents are ignored.
            if ("action_widget_add_success".equals(action)) {
                ToastUtils.show(context, R.string.dlg_add_widget_success);
                // When the screen was opened for a specific note, it closes 100 ms after a
                // successful pin.
                if (noteId > 0) {
                    MainThreadHandler.getInstance().postDelayed(WidgetActivity.this::onBackPressed, 100);
                }
            }
        }
    }
}
