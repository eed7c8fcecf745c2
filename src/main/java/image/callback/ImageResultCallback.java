/*
 * Receives either a ready bitmap with its key and source URIs, or the failure.
 */
package image.callback;

import android.graphics.Bitmap;
import android.net.Uri;

import image.export.ImageKey;

public interface ImageResultCallback {

    void onImageReady(Bitmap bitmap, ImageKey imageKey, Uri originalUri, Uri firstUri);

    void onFailure(Exception e);
}
