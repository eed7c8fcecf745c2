package app.cloudsync;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.entity.Cover;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.model.backup.entity.NoteBak;

/**
 * The labels, notes and covers to save and to remove that one comparison of two configs found.
 */
public class SyncDiffBundle {
    public final List<Label> labelsToSave;
    public final List<Label> labelsToRemove = new ArrayList<>();
    public final List<NoteBak> notesToSave;
    public final List<NoteBak> notesToRemove = new ArrayList<>();
    public final List<Cover> coversToSave;
    public final List<Cover> coversToRemove = new ArrayList<>();

    public SyncDiffBundle() {
        this(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Everything given is to be saved and nothing removed.
     */
    public SyncDiffBundle(List<Label> labels, List<NoteBak> notes, List<Cover> covers) {
        labelsToSave = labels != null ? labels : new ArrayList<>();
        notesToSave = notes != null ? notes : new ArrayList<>();
        coversToSave = covers != null ? covers : new ArrayList<>();
    }

    public boolean isEmpty() {
        return labelsToSave.isEmpty() && labelsToRemove.isEmpty() && notesToSave.isEmpty()
                && notesToRemove.isEmpty() && coversToSave.isEmpty() && coversToRemove.isEmpty();
    }
}
