/*
 * Carries the settings for one image export: output size, compression format and quality, a
 * directory path and file name, and an ImageKey. The two URIs are not set by the constructor; they
 * stay null until setOutputUri and setCropUri are called, so readers must expect null before then.
 */
package image.export;

import android.graphics.Bitmap;
import android.net.Uri;

public class ExportOptions {

    private Bitmap.CompressFormat format;

    /**
     * Values are stored as passed; no range check is made here on quality or size.
     */
    private int quality, width, height;

    private Uri outputUri, cropUri;

    private ImageKey imageKey;

    private String path, name;

    public ExportOptions(int width, int height, Bitmap.CompressFormat format, int quality, String path, String name, ImageKey imageKey) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.quality = quality;
        this.path = path;
        this.name = name;
        this.imageKey = imageKey;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    public void setCropUri(Uri uri) {
        this.cropUri = uri;
    }

    public int getQuality() {
        return quality;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public Uri getCropUri() {
        return cropUri;
    }

    public ImageKey getImageKey() {
        return imageKey;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
