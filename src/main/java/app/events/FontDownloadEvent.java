package app.events;

/**
 * Posted on EventBus when a font download has been unpacked.
 */
public class FontDownloadEvent {
}
