package app.events;

/**
 * Posted on EventBus when notes were added, moved or removed.
 */
public class NotesChangedEvent {
}
