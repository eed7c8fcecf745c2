/*
 * Copies a Sequence into a List in a single pass. Empty and one-element sequences return Kotlin's
 * read-only emptyList and listOf results. Only longer sequences allocate a mutable ArrayList.
 */
package app.sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class SequenceListKt {

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Iterator<? extends T> iterator = sequence.iterator();
        if (!iterator.hasNext()) {
            return CollectionsKt.emptyList();
        }
        T element = iterator.next();
        // Example: for a, b, c, the element a is already taken and hasNext is true, so a is added
        // and the loop adds b and c.
        if (!iterator.hasNext()) {
            return CollectionsKt.listOf(element);
        }
        ArrayList<T> result = new ArrayList<>();
        result.add(element);
        while (iterator.hasNext()) {
            result.add(iterator.next());
        }
        return result;
    }

}
