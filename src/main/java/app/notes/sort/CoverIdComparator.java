/*
 * Orders notes by cover id in ascending order, returning exactly -1, 0 or 1.
 */
package app.notes.sort;

import java.util.Comparator;

import net.calrorex.notes.entity.Note;

public class CoverIdComparator implements Comparator<Note> {
    @Override
    public int compare(Note o1, Note o2) {
        if (o1.getCoverId() == o2.getCoverId()) {
            return 0;
        } else if (o1.getCoverId() > o2.getCoverId()) {
            return 1;
        } else {
            return -1;
        }
    }
}
