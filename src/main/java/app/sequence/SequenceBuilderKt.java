/*
 * Turns an Iterator into a Sequence that can be walked once. constrainOnce returns an existing
 * OnceSequence as it is, so repeated calls do not stack wrappers.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class SequenceBuilderKt {

    public static <T> Sequence<T> asSequence(final Iterator<? extends T> iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                // Every call would hand back the same iterator, already advanced by any earlier
                // walk, which is why the result is limited to one use.
                return (Iterator<T>) iterator;
            }
        });
    }


    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return sequence instanceof OnceSequence ? (Sequence<T>) sequence : new OnceSequence<>(sequence);
    }

}
