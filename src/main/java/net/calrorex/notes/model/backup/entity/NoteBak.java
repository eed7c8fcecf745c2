package net.calrorex.notes.model.backup.entity;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.entity.Note;

/**
 * A note as written into a backup or sync file, carrying the labels it is bound to.
 */
public class NoteBak extends Note {
    private List<BindLabel> labels;

    public NoteBak() {
    }

    /**
     * Never returns null, so a note read from a file without labels gives an empty list.
     */
    public List<BindLabel> getLabels() {
        if (labels == null) {
            labels = new ArrayList<>();
        }
        return labels;
    }

    public void setLabels(List<BindLabel> labels) {
        this.labels = labels;
    }

    public void addLabels(BindLabel label) {
        getLabels().add(label);
    }
}
