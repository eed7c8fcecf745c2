package app.notes.core.event;

/**
 * Posted when the note list has to be reloaded.
 */
public class NoteListChangedEvent {
}
