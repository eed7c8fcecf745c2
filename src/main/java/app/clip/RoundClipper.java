/*
 * Rounded-shape helpers: toEightRadii turns a corner-radius array into eight values, and
 * clipToRoundRect makes a view clip its drawing to a rounded rectangle with one radius.
 */
package app.clip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.util.Arrays;

public class RoundClipper {

    /**
     * An input of length 8 comes back as the same array, not a copy. Four values are each written
     * twice in a row, so {4, 8, 12, 16} gives {4, 4, 8, 8, 12, 12, 16, 16}. Any other length
     * throws.
     */
    public static float[] toEightRadii(float[] radii) {
        if (radii.length == 8) {
            return radii;
        }
        float[] values = new float[8];
        if (radii.length == 4) {
            for (int i = 0; i < 4; i++) {
                int dst = i * 2;
                values[dst] = radii[i];
                values[dst + 1] = radii[i];
            }
        } else if (radii.length == 1) {
            Arrays.fill(values, radii[0]);
        } else {
            throw new IllegalArgumentException("The length of radii must be 1, 4 or 8!");
        }
        return values;
    }

    public static void clipToRoundRect(View view, float radius) {
        view.setClipToOutline(true);
        view.setOutlineProvider(new RoundRectOutline(radius));
    }

    public static class RoundRectOutline extends ViewOutlineProvider {
        private final float radius;

        public RoundRectOutline(float radius) {
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // The bounds come from the view's size when the outline is requested, not when the
            // provider is built.
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
    }
}
