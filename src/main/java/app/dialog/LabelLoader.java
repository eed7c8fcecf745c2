/*
 * Background step of CreateLabelDialog's setup: reads all labels from LabelDao, collects their
 * titles into a set and posts a LabelChipsUpdater to the main thread. The chips themselves are
 * added there.
 */
package app.dialog;

import android.view.LayoutInflater;

import com.google.android.flexbox.FlexboxLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.calrorex.notes.entity.Label;

import app.dao.LabelDao;
import app.executor.MainThreadHandler;

class LabelLoader implements Runnable {

    final CreateLabelDialog dialog;
    final LayoutInflater inflater;
    final FlexboxLayout layout;

    LabelLoader(CreateLabelDialog dialog, LayoutInflater inflater, FlexboxLayout layout) {
        this.dialog = dialog;
        this.inflater = inflater;
        this.layout = layout;
    }

    @Override
    public void run() {
        List<Label> labels = LabelDao.getInstance().getLabelsWithNoteCount();
        // A set, so the membership checks in addPresetLabels are direct lookups, and duplicate
        // titles collapse.
        Set<String> labelTitles = new HashSet<>();

        for (Label label : labels) {
            labelTitles.add(label.getTitle());
        }

        // The views can only be touched on the main thread, so the chip work is posted there.
        MainThreadHandler.getHandler().post(new LabelChipsUpdater(this, labelTitles));
    }
}
