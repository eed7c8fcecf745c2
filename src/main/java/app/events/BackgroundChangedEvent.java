package app.events;

/**
 * Posted on EventBus when the default note background is changed.
 */
public class BackgroundChangedEvent {
}
