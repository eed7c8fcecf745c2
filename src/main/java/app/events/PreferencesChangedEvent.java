package app.events;

/**
 * Posted on EventBus when a lock or password preference changes, so the other preference rows refresh.
 */
public class PreferencesChangedEvent {
}
