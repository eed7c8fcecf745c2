/*
 * Computes what changed between two snapshots of labels, notes and covers. Each diff method
 * indexes the base list by key and walks the other list. Items that are new, or changed per
 * isLabelChanged or isNoteChanged, go to toSave; base items missing from the other list go to
 * toDelete. BackupDbSync passes the last merged config as base and the remote or local config as
 * other.
 */
package app.cloudsync;

import com.prisario.richeditorlibrary.editor.EntityQueries;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;

import app.common.CollectionUtils;

import java.util.List;
import java.util.Map;

import net.calrorex.notes.entity.Cover;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.model.backup.entity.NoteBak;

import utils.StringUtils;

public class SyncDiffer {
    /**
     * Title is not compared because it is the key the caller matched on. Any differing date, cover
     * or sort counts as a change.
     */
    public static boolean isLabelChanged(Label baseLabel, Label otherLabel) {
        if (baseLabel.getModifiedDate() != otherLabel.getModifiedDate()) {
            return true;
        }
        if (baseLabel.getLockDate() != otherLabel.getLockDate()) {
            return true;
        }
        if (baseLabel.getTrashDate() != otherLabel.getTrashDate()) {
            return true;
        }
        if (baseLabel.getCoverId() != otherLabel.getCoverId()) {
            return true;
        }
        if (!StringUtils.isEqual(baseLabel.getCoverPath(), otherLabel.getCoverPath())) {
            return true;
        }
        return baseLabel.getSort() != otherLabel.getSort();
    }

    /**
     * Sync id is the matching key and is not compared. Note data is compared after parsing,
     * through EntityQueries.isContentChanged, and the label lists are checked last.
     */
    public static boolean isNoteChanged(NoteBak baseNote, NoteBak otherNote) {
        if (!StringUtils.isEqual(baseNote.getTitle(), otherNote.getTitle())) {
            return true;
        }
        if (EntityQueries.isContentChanged(NoteRawJsonUtil.parse(baseNote.getData()), NoteRawJsonUtil.parse(otherNote.getData()))) {
            return true;
        }
        if (baseNote.getDataVersion() != otherNote.getDataVersion()) {
            return true;
        }
        if (baseNote.getModifiedDate() != otherNote.getModifiedDate()) {
            return true;
        }
        if (baseNote.getShowDate() != otherNote.getShowDate()) {
            return true;
        }
        if (baseNote.getLockDate() != otherNote.getLockDate()) {
            return true;
        }
        if (baseNote.getTrashDate() != otherNote.getTrashDate()) {
            return true;
        }
        if (baseNote.getArchiveDate() != otherNote.getArchiveDate()) {
            return true;
        }
        if (baseNote.getPinDate() != otherNote.getPinDate()) {
            return true;
        }
        if (baseNote.getFavoriteDate() != otherNote.getFavoriteDate()) {
            return true;
        }
        if (baseNote.getAlertDate() != otherNote.getAlertDate()) {
            return true;
        }
        if (baseNote.getRepeatType() != otherNote.getRepeatType()) {
            return true;
        }
        if (!StringUtils.isEqual(baseNote.getFontName(), otherNote.getFontName())) {
            return true;
        }
        if (baseNote.getCoverId() != otherNote.getCoverId()) {
            return true;
        }
        if (!StringUtils.isEqual(baseNote.getCoverPath(), otherNote.getCoverPath())) {
            return true;
        }
        if (baseNote.getSort() != otherNote.getSort()) {
            return true;
        }
        return !CollectionUtils.isEqual(baseNote.getLabels(), otherNote.getLabels());
    }

    /**
     * Covers are keyed by type concatenated with path and only checked for presence, so a cover in
     * both lists is never reported, whatever its other fields.
     */
    public static void diffCovers(List<Cover> baseCovers, List<Cover> otherCovers, List<Cover> toSave, List<Cover> toDelete) {
        Map<String, Cover> baseMap = CollectionUtils.toMap(baseCovers, new CollectionUtils.MapFiller<Cover, String, Cover>() {
            @Override
            public void fill(Map<String, Cover> target, Cover item) {
                target.put(item.getType() + item.getPath(), item);
            }
        });
        for (Cover otherCover : otherCovers) {
            // Removing matched keys leaves only the base items absent from the other list, which
            // then become deletions. For example, base {A, B} and other {B, C} put C in toSave and
            // A in toDelete.
            Cover baseCover = baseMap.remove(otherCover.getType() + otherCover.getPath());
            if (baseCover == null) {
                toSave.add(otherCover);
            }
        }
        if (!baseMap.isEmpty()) {
            toDelete.addAll(baseMap.values());
        }
    }

    /**
     * Labels match by title, so a renamed label shows up as a deletion of the old title plus a
     * save of the new one.
     */
    public static void diffLabels(List<Label> baseLabels, List<Label> otherLabels, List<Label> toSave, List<Label> toDelete) {
        Map<String, Label> baseMap = CollectionUtils.toMap(baseLabels, new CollectionUtils.MapFiller<Label, String, Label>() {
            @Override
            public void fill(Map<String, Label> target, Label item) {
                target.put(item.getTitle(), item);
            }
        });
        for (Label otherLabel : otherLabels) {
            Label baseLabel = baseMap.remove(otherLabel.getTitle());
            if (baseLabel != null) {
                if (isLabelChanged(baseLabel, otherLabel)) {
                    toSave.add(otherLabel);
                }
            } else {
                toSave.add(otherLabel);
            }
        }
        if (!baseMap.isEmpty()) {
            toDelete.addAll(baseMap.values());
        }
    }

    /**
     * Notes match by sync id. If the base list has duplicate ids, only one entry per id survives
     * in the map, and the others are neither compared nor deleted.
     */
    public static void diffNotes(List<NoteBak> baseNotes, List<NoteBak> otherNotes, List<NoteBak> toSave, List<NoteBak> toDelete) {
        Map<String, NoteBak> baseMap = CollectionUtils.toMap(baseNotes, new CollectionUtils.MapFiller<NoteBak, String, NoteBak>() {
            @Override
            public void fill(Map<String, NoteBak> target, NoteBak item) {
                target.put(item.getSyncId(), item);
            }
        });
        for (NoteBak otherNote : otherNotes) {
            NoteBak baseNote = baseMap.remove(otherNote.getSyncId());
            if (baseNote != null) {
                if (isNoteChanged(baseNote, otherNote)) {
                    toSave.add(otherNote);
                }
            } else {
                toSave.add(otherNote);
            }
        }
        if (!baseMap.isEmpty()) {
            toDelete.addAll(baseMap.values());
        }
    }
}
