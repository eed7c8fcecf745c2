/*
 * Holds one helper that adds an Iterable's elements to a Collection, handing the whole source to
 * addAll when it is itself a Collection.
 */
package m9;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

class s_2 {
    // Adds all elements and reports whether the collection changed.
    public static <T> boolean i(Collection<? super T> collection, Iterable<? extends T> iterable) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        Intrinsics.checkNotNullParameter(iterable, "elements");
        if (iterable instanceof Collection) {
            return collection.addAll((Collection) iterable);
        }
        // Otherwise each add result is checked. For example, a Set holding {1} given [1, 2]
        // returns true, because adding 2 changed it.
        boolean changed = false;
        for (T t : iterable) {
            if (collection.add(t)) {
                changed = true;
            }
        }
        return changed;
    }
}
