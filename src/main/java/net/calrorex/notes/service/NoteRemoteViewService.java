/*
 * Feeds the rows of a home-screen widget that lists the notes of one label. onDataSetChanged
 * resolves the label from the widget's stored settings, falling back to all notes. It then loads
 * and sorts the matching notes and picks a light or dark palette. getViewAt builds one row per
 * note from that cached list and theme, and tapping a row sends the note's id through a fill-in
 * intent.
 */
package net.calrorex.notes.service;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.task.notes.R;

import app.common.AppUtils;

import app.dao.LabelWidgetDao;
import app.dao.NoteDao;

import app.prefs.store.AppSettings;
import app.prefs.store.NoteSorter;
import app.prefs.store.NoteWidgetIntents;
import app.prefs.store.PlainTextExporter;
import app.prefs.store.WallpaperLookup;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.LabelWidget;
import net.calrorex.notes.entity.Note;

import app.common.CollectionUtils;
import util.ColorUtil;

/**
 * 列表服务
 */
public class NoteRemoteViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NoteRemoteViewFactory(this, intent);
    }

    private static class NoteRemoteViewFactory implements RemoteViewsFactory {

        private final Context context;
        private final int appWidgetId;
        /**
         * Notes loaded by the last refresh, in display order; getCount and getViewAt read this
         * list by position.
         */
        private List<Note> notes = new ArrayList<>();
        /**
         * True when the skin's text color is light, so rows use white text and icons.
         */
        private boolean isDarkTheme;

        public NoteRemoteViewFactory(Context context, Intent intent) {
            this.context = context;
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onCreate() {

        }

        @Override
        public void onDataSetChanged() {
            LabelWidget widget = LabelWidgetDao.getInstance().getWidget(appWidgetId);
            Label label = null;
            if (widget != null) {
                // A label id above zero is treated as a user label and zero as all notes. For
                // example, id 0 builds a TYPE_ALL label whose id is then reset from -2 to 0. A
                // negative id leaves label null.
                if (widget.getLabelId() >= 0) {
                    label = new Label(widget.getLabelId() > 0 ? Label.TYPE_LABELS : Label.TYPE_ALL);
                    label.setId(widget.getLabelId());
                }
            } else {
                // With no stored settings, default widget settings are created and the label stays
                // null.
                widget = NoteWidgetIntents.createDefaultLabelWidget();
                widget.setWidgetId(appWidgetId);
            }

            // A null label here means either a negative stored id or no stored settings, and both
            // map to the shared ALL_NOTE.
            if (label == null) {
                label = Label.ALL_NOTE;
            }
            boolean isDark = ColorUtil.isLightColor(
                    WallpaperLookup.getById(widget.getWidgetSkin()).getTextColor());
            this.isDarkTheme = isDark;
            notes.clear();
            if (label != null) {
                notes.addAll(NoteDao.getInstance().queryNotesByLabel(label));
                // The all-notes view and label views each keep their own sort choice in the app
                // settings.
                String key = label.getType() == Label.TYPE_ALL ? "pref_all_sort_index" : "pref_label_sort_index";
                NoteSorter.sortNotes(AppSettings.getInstance().getInt(key), notes);
            }
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {
            return CollectionUtils.size(notes);
        }

        @Override
        public RemoteViews getViewAt(int position) {

            // The position comes from the host within getCount. Unlike the content widget, there
            // is no fallback for an index outside the list.
            Note note = notes.get(position);

            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
            view.setViewVisibility(R.id.widget_note_pin, note.getPinDate() > 0 ? View.VISIBLE : View.GONE);
            // The reminder icon shows only for an alert time still in the future at the moment the
            // row is built.
            view.setViewVisibility(R.id.widget_note_reminder, note.getAlertDate() > System.currentTimeMillis() ? View.VISIBLE : View.GONE);
            view.setTextViewText(R.id.widget_note_date, AppUtils.formatYearOnly(note.getModifiedDate()));
            // A note with no title shows a preview text from PlainTextExporter instead.
            if (!TextUtils.isEmpty(note.getTitle()))
                view.setTextViewText(R.id.widget_note_content, note.getTitle());
            else {
                PlainTextExporter exporter = new PlainTextExporter(context, note);
                view.setTextViewText(R.id.widget_note_content, exporter.getPreview());
            }
            // Locked notes hide their text and show the lock icon instead.
            view.setViewVisibility(R.id.widget_lock, note.getLockDate() > 0 ? View.VISIBLE : View.GONE);
            view.setViewVisibility(R.id.widget_note_content, note.getLockDate() > 0 ? View.GONE : View.VISIBLE);
            // Dark skins get white for all text and icons, while light skins use fixed grey shades
            // per element.
            view.setTextColor(R.id.widget_note_date, isDarkTheme ? Color.WHITE : 0xFF707070);
            view.setInt(R.id.widget_note_pin, "setColorFilter", isDarkTheme ? Color.WHITE : 0xFF6E6E6F);
            view.setInt(R.id.widget_note_reminder, "setColorFilter", isDarkTheme ? Color.WHITE : 0xFF6E6E6F);
            view.setTextColor(R.id.widget_note_content, isDarkTheme ? Color.WHITE : 0xFF313131);
            view.setInt(R.id.widget_lock, "setColorFilter", isDarkTheme ? Color.WHITE : 0xFF8A8A8A);
            view.setInt(R.id.widget_divider, "setBackgroundColor", isDarkTheme ? 0x4AFFFFFF : 0xFFDFDFDF);
            view.setInt(R.id.widget_list_item, "setBackgroundResource", isDarkTheme ? R.drawable.b_selector_item_bg_t_aw : R.drawable.b_selector_item_bg_t_ab);
            Intent intent = new Intent();
            // The note id travels as key_note_id in the fill-in intent, so the click template
            // receives which note was tapped.
            intent.putExtra("key_note_id", note.getId());
            view.setOnClickFillInIntent(R.id.widget_list_item, intent);
            return view;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
