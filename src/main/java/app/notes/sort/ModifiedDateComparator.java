/*
 * Orders notes by modified date, most recent (largest value) first, returning -1, 0 or 1.
 */
package app.notes.sort;

import java.util.Comparator;

import net.calrorex.notes.entity.Note;

public class ModifiedDateComparator implements Comparator<Note> {
    @Override
    public int compare(Note o1, Note o2) {
        if (o1.getModifiedDate() == o2.getModifiedDate()) {
            return 0;
        } else if (o1.getModifiedDate() > o2.getModifiedDate()) {
            // A larger date returns -1, so it sorts ahead.
            return -1;
        } else {
            return 1;
        }
    }
}
