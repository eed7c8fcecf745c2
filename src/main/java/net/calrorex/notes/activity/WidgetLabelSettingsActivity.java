/*
 * Edits the look of a label list widget, meaning its skin and background alpha, over a live
 * preview of the notes it would show. reloadData runs loadData, which reads or creates the widget
 * record, resolves its label, and sorts that label's notes. onDataLoaded then passes the result to
 * applyState, which pushes it into the preview, skin bar and alpha bar. Skin and alpha callbacks
 * change only the preview, and nothing is written until the save button calls onClick. Across
 * recreation the state is cached in CacheStore and skin and alpha go into the bundle, and
 * keepStyle carries the bundle's choices through one reload.
 */
package net.calrorex.notes.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import app.common.AppUtils;
import app.dao.LabelDao;
import app.dao.LabelWidgetDao;
import app.dao.NoteDao;
import app.event.Theme;
import app.notes.ui.AlphaSeekPanel;
import app.notes.ui.SkinListView;
import app.notes.ui.WidgetTemplatePanel;
import app.prefs.store.AppSettings;
import app.prefs.store.LabelFactory;
import app.prefs.store.NoteSorter;
import app.prefs.store.NoteWidgetIntents;
import app.prefs.store.WallpaperLookup;
import app.prefs.store.WallpaperTheme;
import app.prefs.store.WidgetUtils;
import skin.SkinCatalog;
import app.skin.SkinChangeListener;
import util.CacheStore;
import app.common.ColorUtils;
import utils.DensityUtils;
import utils.StatusBarHelper;
import utils.ViewUtils;

import com.prisario.music.view.SeekBar;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.LabelWidget;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.widget.ListWidget;

public class WidgetLabelSettingsActivity extends BaseActivity implements View.OnClickListener, SkinChangeListener {

    /**
     * Comes from the "key_widget_id" extra or, after recreation, from the bundle; it is 0 when
     * neither holds it.
     */
    private int widgetId;

    private SkinListView skinBar;
    private AlphaSeekPanel alphaBar;
    private WidgetTemplatePanel previewView;
    private NestedScrollView scrollView;
    /**
     * The state last shown on screen. onSaveInstanceState caches it, and onDataLoaded reads skin
     * and alpha from it when keepStyle is set.
     */
    private SettingsState state;
    /**
     * True only between a recreation that found no cached state and the next onDataLoaded. It
     * stops that reload from replacing the skin and alpha restored from the bundle with the stored
     * ones.
     */
    private boolean keepStyle;

    /**
     * Replaces the current state and redraws everything from it. The skin is looked up by the id
     * stored on the widget, and the same alpha drives both the preview and the slider so they stay
     * in step.
     */
    private void applyState(SettingsState state, boolean scrollToStart) {
        this.state = state;
        LabelWidget widget = state.widget;
        Label label = state.label;
        List<Note> notes = state.notes;
        WallpaperTheme skin = WallpaperLookup.getById(widget.getWidgetSkin());
        previewView.applyStyle(skin);
        previewView.setBackgroundAlpha(widget.getWidgetAlpha());
        previewView.showNotes(label, notes);
        skinBar.setSkins(skin, 3, scrollToStart);
        alphaBar.setFraction(widget.getWidgetAlpha());
    }

    @Override
    public void onSkinChanged(WallpaperTheme skin) {
        if (previewView != null) {
            previewView.applyStyle(skin);
        }
    }

    @Override public void onResult(Theme theme) {
        super.onResult(theme);
        // The skin bar is created in initView, so a theme callback arriving earlier is passed only
        // to the base class.
        if (skinBar != null) {
            skinBar.onThemeChanged(theme);
        }
    }

    @Override protected void initView(View rootView, Bundle savedInstanceState) {
        View statusBar = findViewById(R.id.status_bar_space);
        StatusBarHelper.setupStatusBarSpace(statusBar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        // The save button sits inside the toolbar's title layout, and its clicks go to this
        // activity's onClick.
        View saveBtn = toolbar.findViewById(R.id.title_layout).findViewById(R.id.menu_save);
        saveBtn.setOnClickListener(this);

        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
        previewView = new WidgetTemplatePanel(this, rootView);
        alphaBar = new AlphaSeekPanel(this, rootView);
        skinBar = new SkinListView(this, rootView, savedInstanceState);
        // On a fresh start the defaults are shown at once, with the skin list scrolled to its
        // start, until loadData's result replaces them.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                widgetId = intent.getIntExtra("key_widget_id", 0);
            }
            applyState(new SettingsState(NoteWidgetIntents.createDefaultLabelWidget(), LabelFactory.createAllNotesLabel(this), new ArrayList<Note>()), true);
            reloadData();
        } else {
            // On recreation, skin and alpha come from the bundle and override the cached state, so
            // unsaved choices survive. If the cache no longer holds a SettingsState, defaults are
            // shown and the data is reloaded, keeping the skin and alpha from the bundle.
            widgetId = savedInstanceState.getInt("key_widget_id", 0);
            int widgetSkinId = savedInstanceState.getInt("key_widget_skin", SkinCatalog.SkinDefaults.getId());
            float widgetAlpha = savedInstanceState.getFloat("key_widget_alpha", 1.0F);
            Object data = CacheStore.get("key_data", true);
            SettingsState state;
            if (data instanceof SettingsState) {
                state = (SettingsState) data;
            } else {
                state = new SettingsState(NoteWidgetIntents.createDefaultLabelWidget(), LabelFactory.createAllNotesLabel(this), new ArrayList<Note>());
            }
            // Bundle values win over the cached state, so a skin or alpha picked but not saved
            // survives recreation even when the cached copy is older.
            state.widget.setWidgetSkin(widgetSkinId);
            state.widget.setWidgetAlpha(widgetAlpha);
            applyState(state, false);
            // A reload is needed only when the cache held no state; with cached state the restored
            // screen is complete as it is.
            if (!(data instanceof SettingsState)) {
                keepStyle = true;
                reloadData();
            }
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_widget_label_settings;
    }

    /**
     * Styles views by their theme tag and returns true for every tag listed here, even when the
     * view has the wrong type and is left unchanged. Any other tag goes to the base class.
     */
    @Override public boolean applyTo(Theme theme, Object data, View view) {
        if ("topBackground".equals(data)) {
            // Light mode gets an opaque background colour, and dark mode a nearly transparent
            // white.
            view.setBackgroundColor(theme.isLightMode() ? 0xFFFAF9F7 : 0x04FFFFFF);
        } else if ("shadowRound".equals(data)) {
            view.setBackgroundResource(theme.isLightMode() ? R.drawable.widget_settings_shadow_round : R.drawable.widget_settings_shadow_round_b);
        } else if ("shadow".equals(data)) {
            view.setBackgroundResource(theme.isLightMode() ? R.drawable.widget_settings_shadow : R.drawable.widget_settings_shadow_b);
        } else if ("save".equals(data)) {
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTextColor(theme.getLinkColor());
                ViewUtils.setBackground(view, ColorUtils.createRoundedDrawable(0, theme.getToolbarColor(), DensityUtils.dp(this, 4.0F)));
            }
        } else if ("seekbar".equals(data)) {
            if (view instanceof SeekBar) {
                // The slider track uses a translucent black or white by mode, with the progress
                // and thumb in the theme's link colour.
                Drawable d = ColorUtils.createSliderDrawable(theme.isLightMode() ? 0x33000000 : 0x33FFFFFF, theme.getLinkColor(), DensityUtils.dp(this, 10.0F));
                SeekBar sb = (SeekBar) view;
                sb.setProgressDrawable(d);
                sb.setThumbColor(theme.getLinkColor());
            }
        } else {
            return super.applyTo(theme, data, view);
        }
        return true;
    }

    @Override protected Object loadData(Object previousCache) {
        LabelWidgetDao widgetDao = LabelWidgetDao.getInstance();
        LabelWidget widget = widgetDao.getWidget(widgetId);
        Label label = null;
        // With no stored record, a record bound to label id 0 is created for this widget id. The
        // screen then uses an in-memory default widget with the same id, and the label stays null
        // so it falls back to all notes below.
        if (widget == null) {
            widgetDao.createWidget(0L, widgetId);
            widget = NoteWidgetIntents.createDefaultLabelWidget();
            widget.setWidgetId(widgetId);
        } else {
            label = LabelDao.getInstance().getLabelById(widget.getLabelId());
        }
        // fall back to all notes when the bound label is gone or trashed
        if (label == null || label.getTrashDate() > 0L) {
            label = LabelFactory.createAllNotesLabel(this);
        }
        NoteDao noteDao = NoteDao.getInstance();
        List<Note> notes = noteDao.queryNotesByLabel(label);
        // All-notes uses its own sort setting, and every other label shares
        // "pref_label_sort_index", so the preview matches how the main list orders the same notes.
        String key = label.getType() == Label.TYPE_ALL ? "pref_all_sort_index" : "pref_label_sort_index";
        int sortMode = AppSettings.getInstance().getSortMode(key);
        NoteSorter.sortNotes(sortMode, notes);
        return new SettingsState(widget, label, notes);
    }

    @Override public void onProgress(int currentProgress) {

    }

    /**
     * The second argument is the SettingsState just built by loadData.
     */
    @Override protected void onDataLoaded(Object newCache, Object loadData) {
        SettingsState loaded = (SettingsState) loadData;
        // The flag is cleared before use, so only the first load after a cache-less recreation
        // keeps the skin and alpha already on screen.
        if (keepStyle) {
            keepStyle = false;
            loaded.widget.setWidgetSkin(state.widget.getWidgetSkin());
            loaded.widget.setWidgetAlpha(state.widget.getWidgetAlpha());
        }
        applyState(loaded, true);
    }

    /**
     * Every exit goes through here, including the toolbar arrow, save and system back.
     * MainActivity is started first whenever it was not the previous activity.
     */
    @Override public void onBackPressed() {
        if (!(AppUtils.getPreviousActivity() instanceof MainActivity)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }

    /**
     * Only the save button is registered with this listener. With no skin selected the default
     * skin's id is stored, then the widget is updated, the screen closes and the task moves to the
     * background.
     */
    @Override public void onClick(View v) {
        WallpaperTheme selectedSkin = skinBar.getSelectedSkin();
        int widgetSkin = (selectedSkin == null ? SkinCatalog.SkinDefaults : selectedSkin).getId();
        float widgetAlpha = alphaBar.getFraction();
        LabelWidgetDao widgetDao = LabelWidgetDao.getInstance();
        widgetDao.updateWidget(widgetId, widgetSkin, widgetAlpha);
        WidgetUtils.sendWidgetUpdate(this, new int[]{widgetId}, ListWidget.class);
        onBackPressed();
        AppUtils.moveTaskToBack(this);
    }

    /**
     * When a new intent reaches a running instance, the view scrolls to the top and the new
     * widget's stored settings are loaded. keepStyle is not set here, so the database values
     * replace whatever was on screen.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
        if (intent != null) {
            widgetId = intent.getIntExtra("key_widget_id", 0);
            reloadData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_widget_id", widgetId);
        if (skinBar != null) {
            // The skin bar is handed the outgoing bundle before the selected skin id is saved
            // alongside the widget id and alpha.
            skinBar.restoreState(outState);
            WallpaperTheme selectedSkin = skinBar.getSelectedSkin();
            int skinId = (selectedSkin == null ? SkinCatalog.SkinDefaults : selectedSkin).getId();
            outState.putInt("key_widget_skin", skinId);
        }
        if (alphaBar != null) {
            outState.putFloat("key_widget_alpha", alphaBar.getFraction());
        }
        // The full state, including the note list, goes to CacheStore rather than the bundle.
        // initView reads it back under the same key.
        CacheStore.put("key_data", state);
    }

    @Override public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Forwards to the scroll view so a panel can keep a drag from being taken over as a
        // scroll.
        if (scrollView != null) {
            scrollView.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override public void onAlphaChanged(float alpha) {
        if (previewView != null) {
            // Like a skin change, an alpha change updates only the preview until save.
            previewView.setBackgroundAlpha(alpha);
        }
    }

    /**
     * Holds the widget record, its resolved label and that label's sorted notes. The fields are
     * public and mutable, and the recreation path and onDataLoaded overwrite the widget's skin and
     * alpha in place.
     */
    private static class SettingsState {
        public SettingsState(LabelWidget widget, Label label, List<Note> notes) {
            this.widget = widget;
            this.label = label;
            this.notes = notes;
        }

        public LabelWidget widget;
        public Label label;
        public List<Note> notes;
    }
}
