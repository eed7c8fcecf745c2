package app.events;

/**
 * Posted on EventBus when the default font size is changed.
 */
public class FontSizeChangedEvent {
}
