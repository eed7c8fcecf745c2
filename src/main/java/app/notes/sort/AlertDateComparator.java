/*
 * Orders notes by alert date, largest value first.
 */
package app.notes.sort;

import java.util.Comparator;

import net.calrorex.notes.entity.Note;

public class AlertDateComparator implements Comparator<Note> {
    @Override
    public int compare(Note o1, Note o2) {
        // The arguments are swapped to sort in descending order.
        return Long.compare(o2.getAlertDate(), o1.getAlertDate());
    }
}
