package app.print;

/**
 * Holds a media item reference for the PDF image grid.
 */
public class MediaEntry {
    public String mediaPath;
    /**
     * Video entries are always created with timestamp 0; only images keep theirs.
     */
    public long mediaTimestamp;
    public boolean video;

    public MediaEntry(String path, long timestamp, boolean video) {
        this.mediaPath = path;
        this.mediaTimestamp = timestamp;
        this.video = video;
    }
}
