/*
 * Feeds the rows of a home-screen widget that shows the content of one note. The system asks the
 * service for one factory per widget. onDataSetChanged looks up the widget's settings and note,
 * derives colors and sizes, and loads the note's entities. getCount and getViewAt then read those
 * entities. Each row is a divider, a label line, or a text line with an optional checkbox, styled
 * from the state set during the last refresh.
 */
package net.calrorex.notes.service;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.prisario.richeditorlibrary.editor.EntityType;
import com.prisario.richeditorlibrary.editor.SpanSerializer;
import com.prisario.richeditorlibrary.editor.SpanUtils;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.span.CheckedColorSpan;
import com.prisario.richeditorlibrary.editor.span.CheckedStrikethroughSpan;
import com.task.notes.R;

import app.common.TextMeasure;

import app.dao.NoteDao;
import app.dao.NoteWidgetDao;

import app.prefs.store.NoteUtils;
import app.prefs.store.WallpaperLookup;
import app.prefs.store.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.entity.Note;
import net.calrorex.notes.entity.NoteWidget;

import app.common.CollectionUtils;
import util.ColorUtil;
import utils.DensityUtils;

import support.NoteUtil;

public class ContentRemoteViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ContentRemoteViewFactory(getApplicationContext(), intent);
    }

    private static class ContentRemoteViewFactory implements RemoteViewsFactory {

        /**
         * The widget id and type come from the request intent. The id keys the stored settings,
         * and the type picks defaults and wallpaper entries when no settings exist.
         */
        private final Context context;
        private final int appWidgetId;
        private final int widgetType;
        /**
         * Rows of the current note, replaced in place on each refresh.
         */
        private final List<DataEntity> entities = new ArrayList<>();
        /**
         * Style values cached by onDataSetChanged and read by every getViewAt call.
         */
        private boolean isDarkTheme;
        private int textColor;
        private int textSize;
        private int checkSize;
        private int checkMargin;

        public ContentRemoteViewFactory(Context context, Intent intent) {
            this.context = context;
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // A missing WIDGET_TYPE extra leaves -1.
            widgetType = intent.getIntExtra("WIDGET_TYPE", -1);
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            NoteWidget noteWidget = NoteWidgetDao.getInstance().getWidget(appWidgetId);
            Note note = null;
            // Without stored settings, defaults are built for the widget type and note stays null,
            // so the placeholder note below is shown.
            if (noteWidget != null) {
                note = NoteDao.getInstance().getNote(noteWidget.getNoteId());
            } else {
                noteWidget = WidgetUtils.createWidgetSettings(widgetType);
                noteWidget.setWidgetId(appWidgetId);
            }
            textColor = WallpaperLookup.getByTypeAndId(widgetType, noteWidget.getWidgetSkin()).getTextColor();
            textSize = noteWidget.getWidgetTextSize();
            // A light text color implies a dark skin, so isDarkTheme selects white checkbox icons
            // and a light divider.
            isDarkTheme = ColorUtil.isLightColor(textColor);
            // The checkbox edge is the pixel height of text two sp smaller than the chosen size,
            // e.g. size 16 gives the height of 14 sp text.
            checkSize = TextMeasure.measureTextHeight(DensityUtils.spToPx(context, textSize - 2));
            checkMargin = NoteUtil.getCheckMargin(context, textSize);
            // A missing or trashed note is replaced by a placeholder note from NoteUtils, so the
            // widget still has something to render.
            if (note == null || note.getTrashDate() > 0) {
                note = NoteUtils.createAllNotesNote();
            }
            // Clearing first means a locked note leaves the list empty rather than keeping the
            // previous note's rows.
            entities.clear();
            // 非加密笔记需要显示内容
            if (note.getLockDate() == 0) {
                entities.addAll(NoteUtil.loadEntities(context, note, 5000));
            }
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(entities);
        }

        @Override
        public RemoteViews getViewAt(int position) {
            DataEntity dataEntity;
            try {
                // Any exception from get, such as an index past the end, yields an empty text row
                // instead of failing the whole widget.
                dataEntity = entities.get(position);
            } catch (Exception e) {
                dataEntity = new DataEntity(EntityType.TEXT);
                dataEntity.setText("");
                dataEntity.setSpan("");
            }
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_content_item);
            if (dataEntity.isDivider()) {
                view.setViewVisibility(R.id.text_layout, View.GONE);
                view.setViewVisibility(R.id.label, View.GONE);
                view.setViewVisibility(R.id.divider, View.VISIBLE);
                // The divider uses the same translucent alpha in both themes: white on dark skins,
                // black on light ones.
                view.setInt(R.id.divider, "setBackgroundColor",
                        isDarkTheme ? 0x8AFFFFFF : 0x8A000000);
            } else if (dataEntity.getType() == 123123) {
                // label row
                view.setViewVisibility(R.id.text_layout, View.GONE);
                view.setViewVisibility(R.id.label, View.VISIBLE);
                view.setViewVisibility(R.id.divider, View.GONE);
                view.setTextViewText(R.id.label, dataEntity.getText());
            } else {
                view.setViewVisibility(R.id.text_layout, View.VISIBLE);
                view.setViewVisibility(R.id.label, View.GONE);
                view.setViewVisibility(R.id.divider, View.GONE);
                SpannableStringBuilder text = SpanSerializer.deserialize(context, dataEntity.getText(),
                        dataEntity.getSpan());
                // Absolute size spans from the note are dropped so that the widget text size set
                // below applies to the whole row.
                SpanUtils.removeAllSpans(text, AbsoluteSizeSpan.class);
                if (dataEntity.isCheckList()) {
                    view.setViewVisibility(R.id.check_layout, View.VISIBLE);
                    if (isDarkTheme) {
                        view.setImageViewResource(R.id.check,
                                !dataEntity.isChecked() ? R.drawable.widget_unchecked_w : R.drawable.widget_checked);
                    } else {
                        view.setImageViewResource(R.id.check, !dataEntity.isChecked() ? R.drawable.widget_unchecked : R.drawable.widget_checked);
                    }
                    // The layout size and margin setters on RemoteViews exist only from Android 12
                    // (S). Older versions keep the layout's own checkbox size and margin.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        view.setViewLayoutWidth(R.id.check, checkSize, TypedValue.COMPLEX_UNIT_PX);
                        view.setViewLayoutHeight(R.id.check, checkSize, TypedValue.COMPLEX_UNIT_PX);
                        view.setViewLayoutMargin(R.id.check_layout, RemoteViews.MARGIN_TOP, checkMargin,
                                TypedValue.COMPLEX_UNIT_PX);
                    }
                    // Checked items get the checked color and a strikethrough across the whole
                    // text.
                    if (dataEntity.isChecked()) {
                        text.setSpan(new CheckedColorSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        text.setSpan(new CheckedStrikethroughSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // ref_text is sized like the row text, but only on checklist rows.
                    view.setTextViewTextSize(R.id.ref_text, TypedValue.COMPLEX_UNIT_SP, textSize);
                } else {
                    view.setViewVisibility(R.id.check_layout, View.GONE);
                }

                view.setTextViewText(R.id.text, text);
                view.setTextColor(R.id.text, textColor);
                view.setTextViewTextSize(R.id.text, TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            // An empty fill-in intent marks the row as clickable for the collection's pending
            // intent template, adding no extras.
            view.setOnClickFillInIntent(R.id.widget_content_item, new Intent());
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

        /**
         * Ids are the row positions.
         */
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
