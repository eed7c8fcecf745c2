package app.events;

/**
 * Posted on EventBus when a local or Drive backup has been written.
 */
public class BackupFinishedEvent {
}
