/*
 * Orders notes by their sort value, largest first. The arguments are swapped in Integer.compare to
 * get descending order.
 */
package app.notes.sort;

import java.util.Comparator;

import net.calrorex.notes.entity.Note;

public class SortComparator implements Comparator<Note> {
    @Override
    public int compare(Note o1, Note o2) {
        return Integer.compare(o2.getSort(), o1.getSort());
    }
}
