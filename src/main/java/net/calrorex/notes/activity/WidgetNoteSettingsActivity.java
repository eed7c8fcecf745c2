/*
 * Lets the user set a home-screen widget's skin, background alpha and text size against a live
 * preview, then stores the choice and asks the widget's provider to redraw. initView builds four
 * panels: the preview, the alpha slider, the skin list and the font-size control. On a fresh start
 * it shows default settings at once and calls reloadData. The WidgetNotePair that loadData returns
 * is what onDataLoaded casts back and applies. On re-creation it rebuilds the settings from the
 * saved bundle and the note cached in CacheStore. Panel callbacks update the preview, and the save
 * button writes the row through NoteWidgetDao.
 */
package net.calrorex.notes.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.prisario.music.view.SeekBar;
import com.task.notes.R;

import app.common.ColorUtils;
import utils.DensityUtils;
import util.CacheStore;
import utils.StatusBarHelper;
import utils.ViewUtils;

import app.prefs.store.WallpaperTheme;
import app.prefs.store.WallpaperLookup;
import app.prefs.store.WidgetUtils;
import app.prefs.store.NoteUtils;

import app.common.AppUtils;

import skin.SkinCatalog;
import app.skin.SkinChangeListener;

import app.notes.ui.AlphaSeekPanel;
import app.notes.ui.FontSizePanel;
import app.notes.ui.SkinListView;
import app.notes.ui.WidgetView;

import app.event.Theme;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.entity.NoteWidget;

import app.dao.NoteDao;
import app.dao.NoteWidgetDao;

public class WidgetNoteSettingsActivity extends BaseActivity implements View.OnClickListener, SkinChangeListener {
    private WidgetView appearancePanel;
    private AlphaSeekPanel alphaPanel;
    private SkinListView colorPanel;
    private FontSizePanel textSizePanel;
    /**
     * Read from the "key_widget_id" extra or saved key, and 0 when that key is absent.
     */
    private int widgetId;
    /**
     * Chooses the default skin, settings and provider class, and is -1 when absent.
     */
    private int widgetType;
    /**
     * The note last passed to applyWidget; onSaveInstanceState caches it so re-creation can show
     * the same note.
     */
    private Note note;
    private NestedScrollView nestedScrollView;

    /**
     * Pushes one widget's settings into both the preview and the controls, so the preview and the
     * controls start from the same values; animate is false on re-creation so the controls jump
     * straight to the restored values.
     */
    private void applyWidget(NoteWidget widget, Note note, boolean animate) {
        this.note = note;
        int defaultColorIndex = SkinCatalog.getDefaultColorIndex(widgetType);
        WallpaperTheme wallpaperTheme = WallpaperLookup.getByTypeAndId(widgetType, widget.getWidgetSkin());
        appearancePanel.applyPadding(defaultColorIndex);
        appearancePanel.applySkin(wallpaperTheme);
        appearancePanel.setBackgroundAlpha(widget.getWidgetAlpha());
        appearancePanel.setTextSize(widget.getWidgetTextSize());
        appearancePanel.bindNote(this.note);
        colorPanel.setSkins(wallpaperTheme, defaultColorIndex, animate);
        alphaPanel.setFraction(widget.getWidgetAlpha());
        textSizePanel.setFontSize(widget.getWidgetTextSize(), animate);
    }

    @Override
    public void onSkinChanged(WallpaperTheme wallpaperTheme) {
        if (appearancePanel != null) {
            appearancePanel.applySkin(wallpaperTheme);
        }
    }

    @Override
    public void onResult(Theme theme) {
        // The base call themes the view tree (reaching applyTo below) and the system bars; the two
        // panels are then told separately because they repaint themselves.
        super.onResult(theme);
        if (colorPanel != null) {
            colorPanel.onThemeChanged(theme);
        }
        if (textSizePanel != null) {
            textSizePanel.onThemeChanged(theme);
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        StatusBarHelper.setupStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WidgetNoteSettingsActivity.this.onBackPressed();
            }
        });
        toolbar.findViewById(R.id.title_layout).findViewById(R.id.menu_save).setOnClickListener(this);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        // The panels must exist before any applyWidget call, because both branches below end in
        // one.
        appearancePanel = new WidgetView(this, view);
        alphaPanel = new AlphaSeekPanel(this, view);
        colorPanel = new SkinListView(this, view, bundle);
        textSizePanel = new FontSizePanel(this, view);
        // A null bundle means a fresh start: defaults for the widget type and an all-notes
        // placeholder are shown at once, and reloadData later replaces them with the stored row.
        if (bundle == null) {
            Intent intent = getIntent();
            if (intent != null) {
                widgetId = intent.getIntExtra("key_widget_id", 0);
                widgetType = intent.getIntExtra("key_widget_type", -1);
            }
            applyWidget(WidgetUtils.createWidgetSettings(widgetType), NoteUtils.createAllNotesNote(), true);
            reloadData();
            return;
        }
        widgetId = bundle.getInt("key_widget_id", 0);
        widgetType = bundle.getInt("key_widget_type", -1);
        // Restore defaults when a key is missing: the legacy skin for the type, alpha 1.0 and text
        // size 14.
        WallpaperTheme byLegacyType = WallpaperLookup.getByLegacyType(widgetType);
        int i = bundle.getInt("key_widget_skin", byLegacyType.getId());
        float f = bundle.getFloat("key_widget_alpha", 1.0f);
        int i2 = bundle.getInt("key_widget_text_size", 14);
        Object obj = CacheStore.get("key_note", true);
        // Anything cached under "key_note" that is not a Note counts as missing and falls back to
        // the all-notes note.
        if (!(obj instanceof Note)) {
            obj = null;
        }
        Note note2 = (Note) obj;
        if (note2 == null) {
            note2 = NoteUtils.createAllNotesNote();
        }
        // A fresh NoteWidget carries only the three restored values, since applyWidget reads
        // nothing else from it.
        NoteWidget noteWidget = new NoteWidget();
        noteWidget.setWidgetSkin(i);
        noteWidget.setWidgetAlpha(f);
        noteWidget.setWidgetTextSize(i2);
        applyWidget(noteWidget, note2, false);
    }

    @Override 
    protected int getLayoutResId() {
        return R.layout.activity_widget_note_settings;
    }

    @Override 
    public boolean applyTo(Theme theme, Object obj, View view) {
        // Each tag string marks a view this screen paints itself; returning true stops further
        // theming of that view, and unknown tags go to BaseActivity, which handles none.
        if ("topBackground".equals(obj)) {
            view.setBackgroundColor(theme.isLightMode() ? -329225 : 83886079);
            return true;
        }
        if ("shadowRound".equals(obj)) {
            view.setBackgroundResource(theme.isLightMode() ? R.drawable.widget_settings_shadow_round : R.drawable.widget_settings_shadow_round_b);
            return true;
        }
        if ("shadow".equals(obj)) {
            view.setBackgroundResource(theme.isLightMode() ? R.drawable.widget_settings_shadow : R.drawable.widget_settings_shadow_b);
            return true;
        }
        // Returns true even when the view is not a TextView, so such a view is left untouched.
        if ("save".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getLinkColor());
                ViewUtils.setViewBackground(view, ColorUtils.createRoundedDrawable(0, theme.getToolbarColor(), DensityUtils.dpToPx(this, 4.0f)));
            }
            return true;
        }
        if (!"seekbar".equals(obj)) {
            return super.applyTo(theme, obj, view);
        }
        if (view instanceof SeekBar) {
            // Builds the slider track with a mode-dependent track color, a link-color fill and a
            // 10 dp corner size, and tints the thumb with the same link color.
            Drawable createSliderDrawable = ColorUtils.createSliderDrawable(theme.isLightMode() ? 855638016 : 872415231, theme.getLinkColor(), DensityUtils.dpToPx(this, 10.0f));
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(createSliderDrawable);
            seekBar.setThumbColor(theme.getLinkColor());
        }
        return true;
    }

    @Override 
    protected Object loadData(Object obj) {
        // With no stored row, one is created with note id 0 and default settings carrying this
        // widget id; the note then stays null.
        NoteWidget widget = NoteWidgetDao.getInstance().getWidget(widgetId);
        Note note2 = null;
        if (widget == null) {
            NoteWidgetDao.getInstance().createWidget(0L, widgetId, widgetType);
            NoteWidget createWidgetSettings = WidgetUtils.createWidgetSettings(widgetType);
            createWidgetSettings.setWidgetId(widgetId);
            widget = createWidgetSettings;
        } else {
            note2 = NoteDao.getInstance().getNote(widget.getNoteId());
        }
        // A missing note or one with a positive trash date is shown as the all-notes note, so a
        // trashed note is never previewed.
        if (note2 == null || note2.getTrashDate() > 0) {
            note2 = NoteUtils.createAllNotesNote();
        }
        return new WidgetNotePair(widget, note2);
    }

    @Override 
    public void onTextSizeChanged(int i) {
        if (appearancePanel != null) {
            appearancePanel.setTextSize(i);
        }
    }

    @Override 
    protected void onDataLoaded(Object obj, Object obj2) {
        WidgetNotePair widgetNotePair = (WidgetNotePair) obj2;
        applyWidget(widgetNotePair.widget, widgetNotePair.note, true);
    }

    /**
     * If the screen was not reached from MainActivity, that screen is started first so that
     * leaving here lands in the app.
     */
    public void onBackPressed() {
        if (!(AppUtils.getPreviousActivity() instanceof MainActivity)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }

    /**
     * Registered only on the toolbar's save button, so any call means "save".
     */
    @Override // View.OnClickListener
    public void onClick(View view) {
        WallpaperTheme selectedSkin = colorPanel.getSelectedSkin();
        // With no skin chosen in the list, the legacy skin for the widget type is stored.
        if (selectedSkin == null) {
            selectedSkin = WallpaperLookup.getByLegacyType(widgetType);
        }
        NoteWidgetDao.getInstance().updateWidget(widgetId, selectedSkin.getId(), alphaPanel.getFraction(), textSizePanel.getFontSize());
        // Only this widget id is refreshed, through the provider class chosen by its type.
        WidgetUtils.sendWidgetUpdate(this, new int[]{widgetId}, WidgetUtils.getProviderClass(widgetType));
        onBackPressed();
        // After saving, the task goes to the background so the user returns to the home screen
        // where the widget lives.
        AppUtils.moveTaskToBack(this);
    }

    /**
     * Reused for another widget: the scroll position goes back to the top and the new id and type
     * are reloaded; a null intent keeps the current widget.
     */
    @Override 
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NestedScrollView nestedScrollView2 = nestedScrollView;
        if (nestedScrollView2 != null) {
            nestedScrollView2.scrollTo(0, 0);
        }
        if (intent != null) {
            widgetId = intent.getIntExtra("key_widget_id", 0);
            widgetType = intent.getIntExtra("key_widget_type", -1);
            reloadData();
        }
    }

    
    @Override 
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys are the ones the re-creation branch of initView reads back.
        bundle.putInt("key_widget_id", widgetId);
        bundle.putInt("key_widget_type", widgetType);
        if (colorPanel != null) {
            // The skin list gets the same bundle here that its constructor receives in initView.
            colorPanel.restoreState(bundle);
            WallpaperTheme selectedSkin = colorPanel.getSelectedSkin();
            if (selectedSkin == null) {
                selectedSkin = WallpaperLookup.getByLegacyType(widgetType);
            }
            bundle.putInt("key_widget_skin", selectedSkin.getId());
        }
        if (alphaPanel != null) {
            bundle.putFloat("key_widget_alpha", alphaPanel.getFraction());
        }
        if (textSizePanel != null) {
            bundle.putInt("key_widget_text_size", textSizePanel.getFontSize());
        }
        // The note is kept in CacheStore rather than the bundle, and initView reads it back under
        // the same key.
        CacheStore.put("key_note", this.note);
    }

    @Override 
    public void requestDisallowInterceptTouchEvent(boolean z) {
        // Forwarded so a child such as a slider can stop the scroll view from taking over its
        // drag.
        NestedScrollView nestedScrollView2 = nestedScrollView;
        if (nestedScrollView2 != null) {
            nestedScrollView2.requestDisallowInterceptTouchEvent(z);
        }
    }

    @Override 
    public void onAlphaChanged(float f) {
        // Called by the alpha panel as the slider moves, so the preview background follows live.
        if (appearancePanel != null) {
            appearancePanel.setBackgroundAlpha(f);
        }
    }

    /**
     * Carries the widget row and its note from loadData to onDataLoaded.
     */
    private static class WidgetNotePair {
        public NoteWidget widget;
        public Note note;

        public WidgetNotePair(NoteWidget widget, Note note) {
            this.widget = widget;
            this.note = note;
        }
    }
}
