package app.events;

/**
 * Posted when a font was chosen or changed. The no-argument form only says that the font list or
 * the default font changed; the other names the font and whether the style bar shows it.
 */
public class FontChangedEvent {

    private final String fontName;
    private final boolean updateStyle;

    public FontChangedEvent() {
        this(null, false);
    }

    public FontChangedEvent(String fontName, boolean updateStyle) {
        this.fontName = fontName;
        this.updateStyle = updateStyle;
    }

    public String getFontName() {
        return fontName;
    }

    public boolean isUpdateStyle() {
        return updateStyle;
    }
}
