package app.print;

/**
 * Style for audio rows in the PDF export: a rounded pill holding the duration text and the wave
 * icon. The inherited colour is the duration text colour.
 */
public class AudioStyle extends TextStyle {
    public int leftMargin;
    public int paddingStart;
    public int paddingEnd;
    public int iconGap;
    public int iconWidth;
    public int iconHeight;
    /**
     * Height of the pill; the row takes the same height on the page.
     */
    public int height;
    public int backgroundColor;

    public AudioStyle(TextStyle parent) {
        super(parent);
    }
}
