package richtext.style;

import com.task.notes.R;

/**
 * Color resources of the six text color swatches: black, gray, red, green, blue, yellow.
 */
public final class FontColors {
    public static final Integer[] COLORS = {
            R.color.font_color_black,
            R.color.font_color_gray,
            R.color.font_color_red,
            R.color.font_color_green,
            R.color.font_color_blue,
            R.color.font_color_yellow,
    };
}
