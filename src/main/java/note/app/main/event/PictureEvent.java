package note.app.main.event;

/**
 * Posted when a picture of a note was removed or added; path is the picture file.
 */
public class PictureEvent {

    public final String path;
    public final boolean added;

    public PictureEvent(String path, boolean added) {
        this.path = path;
        this.added = added;
    }
}
