package app.notes.core.event;

/**
 * Posted after the notes were refreshed from a sync or a reminder.
 */
public class NoteSyncEvent {
}
