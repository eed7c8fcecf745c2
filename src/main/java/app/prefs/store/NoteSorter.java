/*
 * Orders a note list for display: notes with getPinDate() above 0 form one block and the rest
 * another, each block is sorted by the comparator that the numeric type selects, and the pinned
 * block is written back first. Labels are sorted separately by their integer sort field.
 */
package app.prefs.store;

import app.common.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.notes.sort.AlertDateComparator;
import app.notes.sort.CoverIdComparator;
import app.notes.sort.CreatedDateComparator;
import app.notes.sort.ModifiedDateComparator;
import app.notes.sort.SortComparator;
import app.notes.sort.TitleComparator;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

public class NoteSorter {

    /**
     * Reorders the given list in place and returns that same object. For example, type 1 sorts
     * both blocks with ModifiedDateComparator and puts the pinned block ahead of the rest.
     */
    public static List<Note> sortNotes(int type, List<Note> notes) {
        // A null argument yields a fresh empty list, which the next check returns at once.
        if (notes == null) {
            notes = new ArrayList<>();
        }
        if (notes.isEmpty()) {
            return notes;
        }

        // pinned notes are moved out of the list so they end up first
        List<Note> pinnedList = new ArrayList<>();
        CollectionUtils.moveIf(notes, pinnedList, (note) -> note.getPinDate() > 0L);
        List<Note> otherList = new ArrayList<>(notes);
        // Clearing lets the same list object be refilled below, so callers keep their reference;
        // the list must therefore support clear and addAll.
        notes.clear();

        // A type outside 0 to 5 matches no case, so both blocks keep their prior order, but the
        // pinned block still leads.
        switch (type) {
            case 0: {
                Collections.sort(pinnedList, new CoverIdComparator());
                Collections.sort(otherList, new CoverIdComparator());
                break;
            }
            case 1: {
                Collections.sort(pinnedList, new ModifiedDateComparator());
                Collections.sort(otherList, new ModifiedDateComparator());
                break;
            }
            case 2: {
                Collections.sort(pinnedList, new CreatedDateComparator());
                Collections.sort(otherList, new CreatedDateComparator());
                break;
            }
            case 3: {
                Collections.sort(pinnedList, new AlertDateComparator());
                Collections.sort(otherList, new AlertDateComparator());
                break;
            }
            case 4: {
                Collections.sort(pinnedList, new TitleComparator());
                Collections.sort(otherList, new TitleComparator());
                break;
            }
            case 5: {
                SortComparator comparator = new SortComparator();
                Collections.sort(pinnedList, comparator);
                Collections.sort(otherList, comparator);
                break;
            }
        }
        notes.addAll(pinnedList);
        notes.addAll(otherList);

        return notes;
    }

    public static List<Label> sortLabels(List<Label> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (list.isEmpty()) {
            return list;
        }
        // Sorts ascending by getSort(). Integer.compare cannot overflow the way subtraction could,
        // and Collections.sort is stable, so labels with equal sort values keep their input order.
        Collections.sort(list, (a, b) -> Integer.compare(a.getSort(), b.getSort()));
        return list;
    }

}
