/*
 * Orders notes by creation date, newest (largest value) first, returning -1, 0 or 1.
 */
package app.notes.sort;

import java.util.Comparator;

import net.calrorex.notes.entity.Note;

public class CreatedDateComparator implements Comparator<Note> {
    @Override
    public int compare(Note o1, Note o2) {
        if (o1.getCreatedDate() == o2.getCreatedDate()) {
            return 0;
        } else if (o1.getCreatedDate() > o2.getCreatedDate()) {
            // A larger date returns -1, so it sorts ahead.
            return -1;
        } else {
            return 1;
        }
    }
}
