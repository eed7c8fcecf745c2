package utils;

import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.widget.EditText;

public class EditTextUtils {

    public static String getText(EditText editText, boolean trim) {
        if (editText == null || editText.getText() == null) {
            return "";
        }
        String text = editText.getText().toString();
        return trim ? text.trim() : text;
    }

    /**
     * The hint and the idle underline take the normal color; the focused underline takes the
     * accent color.
     */
    public static void tintEditText(EditText editText, int normalColor, int accentColor) {
        editText.setHintTextColor(normalColor);
        ColorStateList tint = new ColorStateList(
                new int[][]{{android.R.attr.state_focused}, {}},
                new int[]{accentColor, normalColor});
        editText.setBackgroundTintList(tint);
        editText.setHighlightColor((accentColor & 0x00FFFFFF) | 0x66000000);
    }

    /**
     * Replaces the filters with one length limit.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
