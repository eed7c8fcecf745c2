/*
 * Linear interpolation and its inverse: lerp(0, 10, 0.25) gives 2.5, and inverseLerp(0, 10, 2.5)
 * gives 0.25.
 */
package app.progress;

public class Lerp {

    public static float lerp(float from, float to, float value) {
        return from + ((to - from) * value);
    }

    public static float inverseLerp(float from, float to, float value) {
        return (value - from) / (to - from);
    }
}
