/*
 * Renders a static preview of a notes widget: a background, title bar, add and settings buttons,
 * and a list of note rows or an empty message. showNotes feeds the note list to the adapter and
 * sets the title from the label. applyStyle recolors the chrome from a WallpaperTheme and passes
 * its title color to the adapter as a tint, and setBackgroundAlpha fades both background layers.
 * The adapter keeps one nightMode flag derived from that tint, and each row picks its fixed colors
 * from it when bound.
 */
package app.notes.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.view.recycler.CanScrollLinearLayoutManager;
import com.task.notes.R;

import app.common.AppUtils;
import app.prefs.store.PlainTextExporter;
import app.prefs.store.WallpaperTheme;
import util.ColorUtil;
import app.common.CollectionUtils;

import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

public class WidgetTemplatePanel {
    private final BaseActivity activity;
    private final ImageView backgroundImage;
    private final ImageView addNoteButton;
    private final ImageView settingButton;
    private final RecyclerView noteList;
    private final TextView emptyView;
    private final WidgetNoteAdapter noteAdapter;
    private final TextView titleText;
    private final ImageView titleBackground;

    public WidgetTemplatePanel(BaseActivity baseActivity, View rootView) {
        this.activity = baseActivity;
        View root = rootView.findViewById(R.id.layout_widget_template);
        this.backgroundImage = root.findViewById(R.id.widget_main_bg);
        this.titleBackground = root.findViewById(R.id.widget_title_bg);
        this.addNoteButton = root.findViewById(R.id.widget_add_note);
        this.settingButton = root.findViewById(R.id.widget_setting);
        this.titleText = root.findViewById(R.id.widget_title);
        // The title starts empty and is filled in by showNotes.
        this.titleText.setText("");
        this.emptyView = root.findViewById(R.id.widget_list_empty);
        this.noteList = root.findViewById(R.id.recyclerView);
        CanScrollLinearLayoutManager layoutManager = new CanScrollLinearLayoutManager(baseActivity);
        layoutManager.setCanScroll(false);
        this.noteList.setLayoutManager(layoutManager);
        this.noteAdapter = new WidgetNoteAdapter();
        this.noteList.setAdapter(this.noteAdapter);
    }

    public void setBackgroundAlpha(float alpha) {
        // Only the two background images fade; title text, buttons and rows keep their opacity.
        this.backgroundImage.setAlpha(alpha);
        this.titleBackground.setAlpha(alpha);
    }

    public void showNotes(Label label, List<Note> noteList) {
        WidgetNoteAdapter widgetListAdapter = this.noteAdapter;
        widgetListAdapter.setNotes(noteList);
        // The count is read back from the adapter after setNotes, so an empty list swaps the list
        // for the empty message.
        if (widgetListAdapter.getItemCount() == 0) {
            this.noteList.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.noteList.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }
        this.titleText.setText(label.getTitle());
    }

    public void applyStyle(WallpaperTheme theme) {
        boolean isLight = ColorUtil.isLight(theme.getTextColor());
        this.backgroundImage.setBackgroundResource(theme.getMainRes());
        // A title background id of 0 means none, so any earlier background is cleared rather than
        // kept.
        if (theme.getTitleBgRes() != 0) {
            this.titleBackground.setBackgroundResource(theme.getTitleBgRes());
        } else {
            this.titleBackground.setBackground(null);
        }
        this.titleText.setTextColor(theme.getTextColor());
        // A light text color picks the _w icon variants, a dark one the plain icons.
        this.addNoteButton.setImageResource(isLight ? R.drawable.widget_add_note_w : R.drawable.widget_add_note);
        this.settingButton.setImageResource(isLight ? R.drawable.widget_setting_w : R.drawable.widget_setting);
        this.emptyView.setTextColor(theme.getTitleColor());
        // The title color, not the text color, decides the row color scheme through setTint.
        this.noteAdapter.setTint(theme.getTitleColor());
    }

    private class WidgetNoteAdapter extends RecyclerView.Adapter<WidgetNoteHolder> {
        /**
         * Null until showNotes is first called; the list is held as given, not copied.
         */
        private List<Note> notes;
        private boolean nightMode;
        private final LayoutInflater inflater = WidgetTemplatePanel.this.activity.getLayoutInflater();

        private WidgetNoteAdapter() {
        }

        @Override
        public void onBindViewHolder(WidgetNoteHolder viewHolder, int i) {
            viewHolder.bind(this.notes.get(i), this.nightMode);
        }

        @Override
        public WidgetNoteHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new WidgetNoteHolder(this.inflater.inflate(R.layout.widget_list_item, viewGroup, false));
        }

        public void setNotes(List<Note> list) {
            this.notes = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(this.notes);
        }

        public void setTint(int tint) {
            // A light tint turns nightMode on, and every row is rebound so its colors switch.
            this.nightMode = ColorUtil.isLight(tint);
            this.notifyDataSetChanged();
        }
    }

    private class WidgetNoteHolder extends RecyclerView.ViewHolder {
        private final TextView dateText;
        private final TextView contentText;
        private final ImageView pinIcon;
        private final ImageView reminderIcon;
        private final View divider;
        private final ImageView lockIcon;

        public WidgetNoteHolder(View view) {
            super(view);
            this.dateText = view.findViewById(R.id.widget_note_date);
            this.pinIcon = view.findViewById(R.id.widget_note_pin);
            this.reminderIcon = view.findViewById(R.id.widget_note_reminder);
            this.contentText = view.findViewById(R.id.widget_note_content);
            this.lockIcon = view.findViewById(R.id.widget_lock);
            this.divider = view.findViewById(R.id.widget_divider);
        }

        public void bind(Note note, boolean nightMode) {
            this.dateText.setText(AppUtils.formatYearOnly(note.getModifiedDate()));
            this.pinIcon.setVisibility(note.getPinDate() > 0L ? View.VISIBLE : View.GONE);
            // The reminder icon shows only for alerts still in the future, and the pin shows for
            // any positive pin date.
            this.reminderIcon.setVisibility(note.getAlertDate() > System.currentTimeMillis() ? View.VISIBLE : View.GONE);

            if (!TextUtils.isEmpty(note.getTitle())) {
                this.contentText.setText(note.getTitle());
            } else {
                PlainTextExporter exporter = new PlainTextExporter(WidgetTemplatePanel.this.activity, note);
                this.contentText.setText(exporter.getPreview());
            }
            // Locked notes hide the content behind a lock icon, though the text is still set
            // above.
            if (note.getLockDate() > 0L) {
                this.contentText.setVisibility(View.GONE);
                this.lockIcon.setVisibility(View.VISIBLE);
            } else {
                this.contentText.setVisibility(View.VISIBLE);
                this.lockIcon.setVisibility(View.GONE);
            }

            // Each element uses one fixed color in night mode and another otherwise; the lock
            // icon's condition is written inverted but follows the same rule.
            this.dateText.setTextColor(nightMode ? -1 : -9408400);
            this.pinIcon.setColorFilter(nightMode ? -1 : -9539985);
            this.reminderIcon.setColorFilter(nightMode ? -1 : -9539985);
            this.contentText.setTextColor(nightMode ? -1 : -13553359);
            this.lockIcon.setColorFilter(!nightMode ? -7697782 : -1);
            this.divider.setBackgroundColor(nightMode ? 1258291199 : -2105377);
        }
    }
}
