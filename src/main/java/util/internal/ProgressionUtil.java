/*
 * Uses a modulo that never returns a negative result to find where a stepped integer range ends.
 */
package util.internal;

public final class ProgressionUtil {
    private static final int differenceModulo(int a, int b, int c) {
        return modulo(modulo(a, c) - modulo(b, c), c);
    }

    private static final int modulo(int a, int b) {
        int mod = a % b;
        // E.g. -7 % 3 is -1 in Java, corrected here to 2.
        return mod >= 0 ? mod : mod + b;
    }

    // Last element reached when stepping from start towards endInclusive
    public static final int progressionLast(int start, int endInclusive, int step) {
        if (step > 0) {
            // E.g. start 1, end 10, step 4: differenceModulo(10, 1, 4) is (2 - 1) mod 4 = 1, so
            // the last element is 9.
            return start >= endInclusive ? endInclusive : endInclusive - differenceModulo(endInclusive, start, step);
        }
        if (step >= 0) {
            throw new IllegalArgumentException("Step is zero.");
        }
        if (start <= endInclusive) {
            return endInclusive;
        }
        return endInclusive + differenceModulo(start, endInclusive, -step);
    }
}
