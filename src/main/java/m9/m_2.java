package m9;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

class m_2 {
    public static <T> List<T> a(T t) {
        // The list is immutable, holds exactly one element and accepts null.
        List<T> singletonList = Collections.singletonList(t);
        Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(...)");
        return singletonList;
    }

    // Clears the slot at the index if it lies inside the array.
    public static final <T> T[] b(int i, T[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        if (i < array.length) {
            array[i] = null;
        }
        // Returns the same array that was passed in.
        return array;
    }
}
