/*
 * Attaches label bindings to backed-up notes and builds lookup maps from entity lists. mergeLabels
 * indexes labels by id, then for each note pulls its NoteMap rows out of the shared list and adds
 * a BindLabel holding the label title and the binding's sort value. The other helpers each turn a
 * list into a HashMap keyed by one property, where a later entry with the same key replaces an
 * earlier one.
 */
package app.backup2;

import app.common.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.calrorex.notes.entity.Cover;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.entity.NoteMap;
import net.calrorex.notes.model.backup.entity.BindLabel;
import net.calrorex.notes.model.backup.entity.NoteBak;

public class BackupMerger {

    /**
     * 手动给笔记加标签
     *
     * @param allLabels   所有标签
     * @param allNotes    所有笔记
     * @param allNoteMaps 所有绑定关系
     */
    public static List<NoteBak> mergeLabels(List<Label> allLabels, List<NoteBak> allNotes, List<NoteMap> allNoteMaps) {
        // With no labels or no bindings nothing can be attached; otherwise the notes in allNotes
        // are modified in place and the same list is returned.
        if (allLabels.isEmpty() || allNoteMaps.isEmpty()) {
            return allNotes;
        }
        Map<Long, Label> allLabelMap = labelsById(allLabels);

        for (NoteBak note : allNotes) {
            List<NoteMap> noteMaps = findNoteMaps(allNoteMaps, note);
            if (!noteMaps.isEmpty()) {
                for (NoteMap map : noteMaps) {
                    // A binding whose label id is not among the loaded labels is skipped.
                    Label label = allLabelMap.get(map.getLabelId());
                    if (label != null) {
                        BindLabel bindLabel = new BindLabel(label.getTitle(), map.getSort());
                        note.addLabels(bindLabel);
                    }
                }
            }
        }
        return allNotes;
    }

    /**
     * 获取笔记所有的绑定关系
     */
    private static List<NoteMap> findNoteMaps(List<NoteMap> allNoteMaps, Note note) {
        List<NoteMap> list = new ArrayList<>();
        if (!allNoteMaps.isEmpty()) {
            Iterator<NoteMap> iterator = allNoteMaps.iterator();
            while (iterator.hasNext()) {
                NoteMap map = iterator.next();
                if (map.getNoteId() == note.getId()) {
                    list.add(map);
                    iterator.remove();
                }
            }
        }
        return list;
    }

    public static Map<Long, Label> labelsById(List<Label> allLabels) {
        Map<Long, Label> map = new HashMap<>();
        if (!CollectionUtils.isEmpty(allLabels)) {
            for (Label label : allLabels) {
                map.put(label.getId(), label);
            }
        }
        return map;
    }

    public static Map<Long, Note> notesById(List<Note> allNotes) {
        Map<Long, Note> map = new HashMap<>();
        if (!CollectionUtils.isEmpty(allNotes)) {
            for (Note note : allNotes) {
                map.put(note.getId(), note);
            }
        }
        return map;
    }

    public static Map<String, Note> notesBySyncId(List<Note> allNotes) {
        Map<String, Note> map = new HashMap<>();
        if (!CollectionUtils.isEmpty(allNotes)) {
            for (Note note : allNotes) {
                // A null syncId is a valid HashMap key, so all notes without one collapse into a
                // single entry.
                map.put(note.getSyncId(), note);
            }
        }
        return map;
    }

    public static Map<String, Cover> coversByKey(List<Cover> allCovers) {
        Map<String, Cover> map = new HashMap<>();
        if (!CollectionUtils.isEmpty(allCovers)) {
            for (Cover cover : allCovers) {
                // The key is type followed directly by path, e.g. type 2 and path "a.png" give
                // "2a.png"; an equal key replaces the earlier cover.
                map.put(cover.getType() + cover.getPath(), cover);
            }
        }
        return map;
    }

    public static Map<String, Label> labelsByTitle(List<Label> allLabels) {
        Map<String, Label> map = new HashMap<>();
        if (!CollectionUtils.isEmpty(allLabels)) {
            for (Label label : allLabels) {
                map.put(label.getTitle(), label);
            }
        }
        return map;
    }
}
