package m9;

import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

class j_2 {
    // Index of the last element.
    public static final <T> int f(T[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        // An empty array gives -1, so a loop up to this index runs zero times.
        return array.length - 1;
    }

    // Element at the index, or null when the index is out of range.
    public static <T> T g(T[] array, int i) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        if (i < 0 || i >= array.length) {
            return null;
        }
        return array[i];
    }

    // The only element; throws when the array is empty or has more than one element.
    public static char h(char[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        int length = array.length;
        if (length != 0) {
            if (length != 1) {
                throw new IllegalArgumentException("Array has more than one element.");
            }
            return array[0];
        }
        throw new NoSuchElementException("Array is empty.");
    }

    // The only element, or null when the array does not have exactly one element.
    public static <T> T i(T[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        // Empty and multi-element arrays both give null, as does a single null element, so callers
        // cannot tell these cases apart.
        if (array.length == 1) {
            return array[0];
        }
        return null;
    }
}
