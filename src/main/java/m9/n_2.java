/*
 * Provides list helpers built on m_2 and the Kotlin collection functions. Empty results come from
 * c, and single-element results come from m_2.a. f uses both to compact a list by its size.
 */
package m9;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

class n_2 extends m_2 {
    // Index of the last element.
    public static final <T> int d(List<? extends T> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        // An empty list gives -1.
        return list.size() - 1;
    }

    public static <T> List<T> c() {
        return CollectionsKt.emptyList();
    }

    public static <T> List<T> e(T... elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        return elements.length > 0 ? ArraysKt.asList(elements) : c();
    }

    // Replaces empty and single-element lists with compact immutable ones.
    public static final <T> List<T> f(List<? extends T> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        switch (list.size()) {
            case 0:
                return c();
            case 1:
                return a(list.get(0));
            default:
                // A list of two or more elements is returned as the same instance, not copied, so
                // later changes to it show through.
                return (List<T>) list;
        }
    }

    public static void g() {
        // Never returns normally; every call throws.
        throw new ArithmeticException("Index overflow has happened.");
    }
}
