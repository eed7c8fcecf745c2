package app.events;

/**
 * Posted when the font list or the default font changed. A font chosen for a note is posted as
 * TitledFlag(fontName, updateStyle).
 */
public class FontChangedEvent {
}
