package listener;

/**
 * Told by a color picker about each color the finger picks; the flag is true while the finger is
 * still down and false on the final color.
 */
public interface ColorChangeListener {

    void onColorChanged(int color, boolean tracking);
}
