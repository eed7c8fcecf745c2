package events;

/**
 * Posted when the reminder of a note changed; alertDate is the new time in milliseconds.
 */
public class ReminderEvent {

    public final long noteId;
    public final long alertDate;

    public ReminderEvent(long noteId, long alertDate) {
        this.noteId = noteId;
        this.alertDate = alertDate;
    }
}
