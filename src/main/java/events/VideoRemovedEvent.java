package events;

/**
 * Posted after a video was deleted; value is the path of the video file.
 */
public class VideoRemovedEvent {

    public final String value;

    public VideoRemovedEvent(String value) {
        this.value = value;
    }
}
