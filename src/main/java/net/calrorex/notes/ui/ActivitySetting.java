/*
 * Builds the settings screen: stored preferences are read through DisplayUtils, ThemeManager and
 * SyncManager into switches and row labels, and changes are written back as the user toggles
 * switches or picks values in dialogs. Rows open dialogs, other screens or share and rate actions.
 * Dialogs get this activity as their listener and report back through callbacks such as
 * onFontSizeChanged and onBackupPathChanged, which re-read the stored value. The resumed flag is
 * set in onResume and cleared in onPause, and it gates each click handled by onClick. The activity
 * also registers with AppWallManager so updateAdNum can refresh the new-item badge.
 */
package net.calrorex.notes.ui;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import c.f.a.h;

import com.example.richeditorlibrary.font.TypefaceManager;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.data.listener.AppWallListener;
import com.lb.library.AndroidUtil;
import com.task.notes.R;

import lib.skin.core.ThemeManager;
import lib.font.data.FontItem;
import lib.font.data.FontManager;
import app.note.core.listener.FontSizeListener;
import app.note.core.event.LanguageEvent;
import app.note.core.util.size.FontSizeUtil;
import app.note.core.quick.QuickNotesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.calrorex.notes.tool.DisplayUtils;
import net.calrorex.notes.tool.NoteIntentHelper;
import net.calrorex.notes.tool.SyncManager;
import net.calrorex.notes.tool.ViewUtils;
import net.calrorex.notes.ui.dialog.BackupActions;
import net.calrorex.notes.ui.dialog.FontSizeDialog;
import net.calrorex.notes.ui.dialog.ItemHeightDialog;
import net.calrorex.notes.ui.dialog.TypefaceDialog;
import net.calrorex.notes.ui.base.ActivityBase;
import net.calrorex.notes.view.AppWalNumView;

/**
 * The activity is its own listener for row clicks, switch changes, app wall updates and font size
 * changes, so each of these events lands in a method of this class.
 */
public class ActivitySetting extends ActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AppWallListener, FontSizeListener {

    private SwitchCompat autoSaveSwitch;
    private SwitchCompat nightModeSwitch;
    private SwitchCompat quickNotesSwitch;
    private TextView defaultOrderText;
    private Toolbar toolbar;
    /**
     * True only between onResume and onPause. While it is false onClick ignores taps, so no dialog
     * is built or shown on a paused activity.
     */
    private boolean resumed;

    private TextView itemHeightText;
    private AppCompatImageView defaultClickableStatus;
    private AppWalNumView adNumText;
    private TextView frontSizeText;
    private List<FontItem> fontKinds;
    private TextView typefaceText;
    /**
     * Labels for the typeface choices, indexed by the stored text type index. Valid indexes are 0
     * to 7; any other stored index would throw ArrayIndexOutOfBoundsException in initViews or in
     * the typeface callback.
     */
    private int[] textTypeIds = new int[]{R.string.text_type_0, R.string.text_type_1, R.string.text_type_2, R.string.text_type_3, R.string.text_type_4, R.string.text_type_5, R.string.text_type_6, R.string.text_type_7};
    /**
     * Rebuilt in initViews from FontManager's list: cleared first, then one name per FontItem in
     * list order, so a second call does not duplicate entries.
     */
    private ArrayList<String> fontNames=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        applyActionBarHeight();
        initViews();
        // Must run after initViews, because applyNightMode tints the three switches and themes the
        // toolbar, and those fields are only assigned there.
        applyNightMode(ThemeManager.getInstance().isNightMode());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            loadLocales();
        }


    }

    /**
     * Finds the views and attaches listeners first, then fills every row from stored settings.
     * Because of that order, setting initial switch states can already trigger onCheckedChanged.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.setting_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(ActivitySetting.this);
            }
        });

        toolbar.setTitleTextAppearance(this, R.style.AppToolbarTitle);
        findViewById(R.id.set_font_size).setOnClickListener(this);
        findViewById(R.id.set_item_height).setOnClickListener(this);
        findViewById(R.id.set_default_order).setOnClickListener(this);
        findViewById(R.id.set_default_auto_save).setOnClickListener(this);
        findViewById(R.id.set_default_clickable).setOnClickListener(this);
        findViewById(R.id.set_item_backup).setOnClickListener(this);
        findViewById(R.id.set_hot_app).setOnClickListener(this);
        findViewById(R.id.set_rate_us).setOnClickListener(this);
        findViewById(R.id.set_share_app).setOnClickListener(this);
        findViewById(R.id.set_share_app).setOnClickListener(this);
        findViewById(R.id.setting_font_kind).setOnClickListener(this);
        frontSizeText = findViewById(R.id.front_size_text);
        typefaceText = findViewById(R.id.item_text_typeface);
        itemHeightText = findViewById(R.id.item_height_text);
        defaultOrderText = findViewById(R.id.default_order_text);
        defaultClickableStatus = (AppCompatImageView) findViewById(R.id.default_clickable_status);
        adNumText = (AppWalNumView) findViewById(R.id.ad_num_text);
        autoSaveSwitch = findViewById(R.id.set_switch_auto_save);
        autoSaveSwitch.setOnCheckedChangeListener(this);
        nightModeSwitch = findViewById(R.id.set_switch_night_mode);
        nightModeSwitch.setOnCheckedChangeListener(this);
        quickNotesSwitch = findViewById(R.id.set_switch_quick_notes);
        quickNotesSwitch.setOnCheckedChangeListener(this);

        // The check-change listeners are already attached. Any setChecked here that changes a
        // switch's current state therefore calls onCheckedChanged, which writes the same stored
        // value back. For quick notes, the already-enabled check there returns early, so the
        // overlay is not shown a second time.
        autoSaveSwitch.setChecked(DisplayUtils.isAutoSave(this));
        nightModeSwitch.setChecked(ThemeManager.getInstance().isNightMode());
        quickNotesSwitch.setChecked(DisplayUtils.isQuickNotes(this));
        // The stored font size value is converted to a size by FontSizeUtil, then mapped to a
        // label by updateFontSizeText.
        updateFontSizeText(FontSizeUtil.getFontSize(DisplayUtils.getFontSizeValue(this)));
        setBackupPath(DisplayUtils.getBackupPath(this));

        // Stored sort modes 0 to 4 each pick a label. Any other value matches no case and leaves
        // the label as laid out.
        switch (DisplayUtils.getSortMode(this)) {
            case 1: {
                defaultOrderText.setText(R.string.sort_by_modified_time);
            }
            break;
            case 0: {
                defaultOrderText.setText(R.string.sort_by_color);
            }
            break;
            case 2: {
                defaultOrderText.setText(R.string.sort_by_created_time);
            }
            break;
            case 3: {
                defaultOrderText.setText(R.string.sort_reminder_time);
            }
            break;
            case 4: {
                defaultOrderText.setText(R.string.sort_by_name);
            }
            break;
        }
        // The clickable row shows as selected only when the check, icon and compact flags are all
        // on. If any one of them is off, the row shows unselected.
        if (DisplayUtils.isCheckEnabled(this) && DisplayUtils.isIconEnabled(this) && DisplayUtils.isCompactEnabled(this)) {
            defaultClickableStatus.setSelected(true);
        } else {
            defaultClickableStatus.setSelected(false);
        }
        SyncManager.getInstance().load();
        typefaceText.setText(getResources().getString(textTypeIds[DisplayUtils.getTextTypeIndex(this)]));
        // The label is drawn in the current TypefaceManager typeface, so the row previews the font
        // in use.
        typefaceText.setTypeface(TypefaceManager.getInstance().getTypeface());
        // init app wall
        if (AppWallManager.getInstance().getNewCount() > 0) {
            // The badge shows the number of new app wall items. At zero it is INVISIBLE, not GONE,
            // so it keeps its space in the layout. updateAdNum repeats this same logic.
            adNumText.setVisibility(View.VISIBLE);
            adNumText.setText(String.valueOf(AppWallManager.getInstance().getNewCount()));
        } else {
            adNumText.setVisibility(View.INVISIBLE);
        }
        // Registers this activity as an AppWallListener. Its callback, updateAdNum, re-reads the
        // count and updates the badge.
        AppWallManager.getInstance().addListener(this);

        fontKinds=FontManager.getFonts();
        fontNames.clear();
        for (FontItem item: fontKinds) {
            fontNames.add(item.getName());
        }


    }

    /**
     * Base theming runs first, then each switch track is re-tinted for the mode and the toolbar is
     * re-themed.
     */
    @Override
    public void applyNightMode(boolean nightMode) {
        super.applyNightMode(nightMode);
        tintSwitchTrack(autoSaveSwitch, nightMode);
        tintSwitchTrack(nightModeSwitch, nightMode);
        tintSwitchTrack(quickNotesSwitch, nightMode);
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    /**
     * Builds a two-entry ColorStateList, for the checked state and the default state, and applies
     * it to the track. Both entries get one color chosen from the switch's checked state at call
     * time: the pressed theme color when checked, otherwise the night or day widget color. Because
     * the color is fixed when the list is built, the method has to be called again after every
     * check change; onCheckedChanged does this.
     */
    public void tintSwitchTrack(SwitchCompat switchCompat, boolean nightMode) {
        Drawable drawable = switchCompat.getTrackDrawable();
        int[][] states = {{android.R.attr.state_checked}, {}};
        int[] colors = {
                switchCompat.isChecked() ? getResources().getColor(R.color.color_theme_pressed) : (nightMode ? getResources().getColor(R.color.widget_night_color) : getResources().getColor(R.color.widget_day_color)),
                switchCompat.isChecked() ? getResources().getColor(R.color.color_theme_pressed) : (nightMode ? getResources().getColor(R.color.widget_night_color) : getResources().getColor(R.color.widget_day_color))};
        ColorStateList stateList = new ColorStateList(states, colors);
        DrawableCompat.setTintList(drawable, stateList);
    }

    public List<Locale> loadLocales() {
        Locale.getAvailableLocales();
        return new ArrayList<>();
    }

    public void setBackupPath(String backupPath) {
        itemHeightText.setText(backupPath);
    }

    /**
     * Re-reads the stored size after a dialog reports a change, so the label follows the new
     * value.
     */
    @Override
    public void onFontSizeChanged() {
        updateFontSizeText(FontSizeUtil.getFontSize(DisplayUtils.getFontSizeValue(this)));
    }

    /**
     * Maps a size to a label by half-open ranges: [9,12) tiny, [12,16) small, [16,20) medium,
     * [20,24) large, and 24 or more huge. For example, 14 falls in [12,16) and shows small, and 20
     * shows large. Below 9 no branch matches and the previous text stays.
     */
    public void updateFontSizeText(float size) {
        if (size >= 9 && size < 12) {
            frontSizeText.setText(R.string.setting_front_size_dialog_tiny);
        } else if (size >= 12 && size < 16) {
            frontSizeText.setText(R.string.setting_front_size_dialog_small);
        } else if (size >= 16 && size < 20) {
            frontSizeText.setText(R.string.setting_front_size_dialog_medium);
        } else if (size >= 20 && size < 24) {
            frontSizeText.setText(R.string.setting_front_size_dialog_large);
        } else if (size >= 24) {
            frontSizeText.setText(R.string.setting_front_size_dialog_huge);
        }
    }

    @h
    public void freshLanguEvent(LanguageEvent languageEvent) {

    }

    public void setDefaultClickable(boolean isClickable) {
        defaultClickableStatus.setSelected(isClickable);
    }

    public void setDefaultOrderText(int resId) {
        defaultOrderText.setText(resId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Persists the value of the switch that changed, then re-tints that switch's track for its new
     * state. An unknown id returns before the tint step.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.set_switch_auto_save: {
                DisplayUtils.setAutoSave(this, isChecked);
            }
            break;
            case R.id.set_switch_night_mode: {
                ThemeManager.getInstance().setNightMode(isChecked);
            }
            break;
            case R.id.set_switch_quick_notes: {
                // Turning quick notes on while the preference is already on returns at once. This
                // skips a second show and also skips the re-tint; it is the path taken when
                // initViews restores a stored true value. Turning it off always clears the
                // preference and hides the overlay.
                if (isChecked) {
                    if (DisplayUtils.isQuickNotes(ActivitySetting.this)) {
                        return;
                    } else {
                        DisplayUtils.setQuickNotes(ActivitySetting.this, true);
                        QuickNotesManager.getInstance(this).show(ActivitySetting.this);
                    }
                } else {
                    DisplayUtils.setQuickNotes(ActivitySetting.this, false);
                    QuickNotesManager.getInstance(this).hide();
                }
            }
            break;
            default:
                return;
        }
        tintSwitchTrack((SwitchCompat) buttonView, ThemeManager.getInstance().isNightMode());
    }

    /**
     * Dialog-backed rows assign dialog and break to the shared show() call. Rows that open an
     * action or another screen return from inside the switch, so show() is only reached with
     * dialog assigned.
     */
    @Override
    public void onClick(View v) {
        if (!resumed) {
            return;
        }
        Dialog dialog;
        switch (v.getId()) {
            case R.id.set_font_size: {
                dialog = new FontSizeDialog(this, this);
            }
            break;
            case R.id.set_item_height: {
                dialog = new ItemHeightDialog(this, this);
            }
            break;
            case R.id.set_default_order: {
                BackupActions.showOrderDialog(ActivitySetting.this);
                return;
            }
            case R.id.set_default_clickable: {
                BackupActions.showClickableDialog(ActivitySetting.this);
            }
            return;
            case R.id.set_item_backup: {
                ActivityBackupAndImport.launch(ActivitySetting.this);
            }
            return;
            case R.id.set_hot_app: {
                AppWallManager.getInstance().showAppWall(this);
            }
            return;
            case R.id.set_rate_us: {
                NoteIntentHelper.rateApp(getApplicationContext());
            }
            return;
            case R.id.set_share_app: {
                // The shared text is the localized message followed by a store listing link built
                // from this app's package name.
                ViewUtils.shareText(ActivitySetting.this, getString(R.string.share_message) + "https://play.google.com/store/apps/details?id=" + getPackageName());
            }
            return;
            case R.id.setting_font_kind: {
                // The dialog opens with the stored index preselected. On selection the index is
                // persisted and pushed to SyncManager, and the label gets both the new name and
                // the chosen typeface, so the row matches what was picked.
                dialog = new TypefaceDialog(this, DisplayUtils.getTextTypeIndex(this), textTypeIds, SyncManager.getInstance().getTypefaces(), new TypefaceDialog.OnTypefaceSelectedListener() {
                    @Override
                    public void onTypefaceSelected(int index, Typeface typeface) {
                        DisplayUtils.setTextTypeIndex(ActivitySetting.this, index);
                        typefaceText.setText(getResources().getString(textTypeIds[index]));
                        SyncManager.getInstance().setTypefaceIndex(index);
                        typefaceText.setTypeface(typeface);
                    }
                });
            }
            break;
            default:
                return;
        }
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Re-reads the stored backup path after a dialog changes it, so the row shows the current
     * value.
     */
    @Override
    public void onBackupPathChanged() {
        setBackupPath(DisplayUtils.getBackupPath(this));
    }

    /**
     * Called back from the app wall listener. It applies the same visible or invisible rule as
     * initViews, using the latest new-item count.
     */
    @Override
    public void updateAdNum() {
        if (AppWallManager.getInstance().getNewCount() > 0) {
            adNumText.setVisibility(View.VISIBLE);
            adNumText.setText(String.valueOf(AppWallManager.getInstance().getNewCount()));
        } else {
            adNumText.setVisibility(View.INVISIBLE);
        }
    }

}
