/*
 * Orders notes by trimmed title. A null, empty or whitespace-only title compares as the empty
 * string and sorts first.
 */
package app.notes.sort;

import android.text.TextUtils;

import java.util.Comparator;

import net.calrorex.notes.entity.Note;

public class TitleComparator implements Comparator<Note> {
    private String getTrimmedTitle(Note note) {
        if (!TextUtils.isEmpty(note.getTitle())) {
            return note.getTitle().trim();
        }
        return "";
    }
    @Override
    public int compare(Note o1, Note o2) {
        // String.compareTo is case-sensitive, so "Zebra" sorts before "apple".
        return getTrimmedTitle(o1).compareTo(getTrimmedTitle(o2));
    }
}
