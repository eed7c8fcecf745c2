package util;

public class ArrayUtils {

    /**
     * The first index of value, or -1 when it is not there or the array is null.
     */
    public static int indexOf(int[] array, int value) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
