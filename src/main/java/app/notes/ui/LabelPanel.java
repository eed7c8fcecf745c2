/*
 * Shows a note's labels as tappable chips in a flexbox inside the editor. loadLabels hands a
 * LabelLoader to the IO executor, which reads labels through LabelDao and posts the list back to
 * the UI thread. There, updateLabels swaps out the old chips. The current text color is kept in a
 * field, so chips created later get the same style as those restyled by setLabelTextColor.
 */
package app.notes.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.richeditorlibrary.editor.view.RichTextEditorLayout;
import com.task.notes.R;

import app.dao.LabelDao;
import app.executor.ThreadPools;
import app.common.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

public class LabelPanel {
    final NoteEditActivity activity;
    /**
     * Holds the last list shown, used only to report whether an update changed anything.
     */
    private final List<Label> labels = new ArrayList<>();
    private int textColor = Color.BLACK;
    private final FlexboxLayout flexboxLayout;

    public LabelPanel(NoteEditActivity noteEditActivity, RichTextEditorLayout richTextEditor) {
        this.activity = noteEditActivity;
        this.flexboxLayout = richTextEditor.findViewById(R.id.flexboxLayout);
    }

    private TextView createLabelView(Label label) {
        TextView textView = (TextView) activity.getLayoutInflater().inflate(R.layout.layout_label_item, this.flexboxLayout, false);
        textView.setText(label.getTitle());
        // Every chip shares this id, which is what the activity's click handler receives for a
        // label tap.
        textView.setId(R.id.edit_label);
        textView.setOnClickListener(this.activity);
        applyLabelStyle(textView);
        return textView;
    }

    private void applyLabelStyle(TextView textView) {
        // A white text color selects the night background; any other color uses the default
        // selector.
        textView.setBackgroundResource(this.textColor == Color.WHITE ? R.drawable.search_item_selector_night : R.drawable.search_item_selector);
        textView.setTextColor(this.textColor);
    }

    public void setLabelTextColor(int newTextColor) {
        this.textColor = newTextColor;
        int childCount = flexboxLayout.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childAt = this.flexboxLayout.getChildAt(i);
                if (childAt instanceof TextView) {
                    applyLabelStyle((TextView) childAt);
                }
            }
        }
    }

    public void loadLabels(Note note) {
        ThreadPools.getIoExecutor().execute(new LabelLoader(this, note));
    }

    /**
     * Update UI with new label list
     * @return true if labels changed
     */
    public boolean updateLabels(List<Label> newLabels) {
        // Compared before the stored list is overwritten, otherwise the two would always match.
        boolean changed = !CollectionUtils.isEqual(labels, newLabels);
        labels.clear();
        labels.addAll(newLabels);

        int childCount = this.flexboxLayout.getChildCount();
        // TextView children are collected first and removed afterwards, since removing inside the
        // index loop would shift later children and skip some; children of other types stay in
        // place.
        List<View> tempViewList = new ArrayList();

        // Remove existing label views
        for (int i = 0; i < childCount; i++) {
            View childAt = this.flexboxLayout.getChildAt(i);
            if (childAt instanceof TextView) {
                tempViewList.add(childAt);
            }
        }
        if (!tempViewList.isEmpty()) {
            Iterator it = tempViewList.iterator();
            while (it.hasNext()) {
                this.flexboxLayout.removeView((View) it.next());
            }
        }
        // Create and add new label views
        if (!newLabels.isEmpty()) {
            for (Label label : newLabels) {
                this.flexboxLayout.addView(createLabelView(label));
            }
        }
        return changed;
    }

    static class LabelLoader implements Runnable {
        final LabelPanel panel;
        final Note note;

        LabelLoader(LabelPanel panel, Note note) {
            this.panel = panel;
            this.note = note;
        }

        @Override
        public void run() {
            List<Label> labelList = new ArrayList<>();

            // First, load labels for the current note
            if (note.isValid()) {
                labelList.addAll(LabelDao.getInstance().getLabelsByNote(note.getId()));
            } else {   // Otherwise fall back to the note's own label id
                Label label = LabelDao.getInstance().getLabelById(note.getLabelId());
                if (label != null) {
                    labelList.add(label);
                }
            }

            // The list is built on the IO thread but views are only changed on the UI thread; the
            // changed flag is discarded here.
            panel.activity.runOnUiThread(() -> panel.updateLabels(labelList));
        }
    }
}
