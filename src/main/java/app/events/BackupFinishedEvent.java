package app.events;

/**
 * Posted on EventBus when a local or Drive backup has been written. It is a RefreshEvent, so the
 * backup list shown reloads and lists the new file.
 */
public class BackupFinishedEvent extends RefreshEvent {
}
