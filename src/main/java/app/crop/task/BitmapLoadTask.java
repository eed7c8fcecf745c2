/*
 * Decodes an image from a Uri off the main thread, downscaled to fit the screen and rotated by its
 * orientation data, then hands the result to a CropImageView. The constructor takes a size cap
 * from the display metrics, doInBackground samples and orients the image or wraps any exception in
 * a LoadResult, and onPostExecute delivers that result or frees its bitmap when no view receives
 * it.
 */
package app.crop.task;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.prisario.photoeditor.view.crop.CropImageView;

import imaging.CropBitmapUtils;

import java.lang.ref.WeakReference;

/**
 * Async task to load bitmap to crop.<br>
 * Pass image Android Uri to load<br>
 * When complete will report the loaded Bitmap to the view<br>
 * The maximum load size is derived from the display size
 */
public class BitmapLoadTask extends AsyncTask<Void, Void, BitmapLoadTask.LoadResult> {
    /**
     * Held weakly so a running decode does not keep the view, and its activity, in memory; the
     * application context is kept for content access instead.
     */
    private final WeakReference<CropImageView> viewRef;
    private final Application appContext;
    private final Uri sourceUri;
    private final int maxWidth;
    private final int maxHeight;

    public BitmapLoadTask(CropImageView view, Uri sourceUri) {
        this.sourceUri = sourceUri;
        this.viewRef = new WeakReference<>(view);
        this.appContext = (Application) view.getContext().getApplicationContext();
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // When density is above 1 the pixel size is divided by it, so 1080x1920 at density 3.0
        // caps the decode at 360x640, while density 0.75 keeps the full pixel size.
        double factor = metrics.density > 1F ? 1.0F / metrics.density : 1.0;
        this.maxWidth = (int) (metrics.widthPixels * factor);
        this.maxHeight = (int) (metrics.heightPixels * factor);
    }


    @Override
    protected LoadResult doInBackground(Void... params) {
        try {
            // Cancellation is checked before decoding and again before orientation; null is
            // returned in that case, and onPostExecute ignores it.
            if (!isCancelled()) {
                CropBitmapUtils.SampledBitmap imageResult = CropBitmapUtils.decodeSampled(appContext, sourceUri, maxWidth, maxHeight);
                if (!isCancelled()) {
                    CropBitmapUtils.OrientedBitmap orientationResult = CropBitmapUtils.applyOrientation(imageResult.bitmap, appContext, sourceUri);
                    return new LoadResult(sourceUri, orientationResult.bitmap, imageResult.sampleSize, orientationResult.degrees);
                }
            }
            return null;
        } catch (Exception e) {
            // Errors come back as a result with a null bitmap instead of being thrown, so the view
            // can report them.
            return new LoadResult(sourceUri, e);
        }
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        if (result != null) {
            boolean completed = false;
            if (!isCancelled()) {
                CropImageView imageView = viewRef.get();
                if (imageView != null) {
                    completed = true;
                    imageView.onLoadComplete(result);
                }
            }
            // If the view is gone or the task was cancelled, nothing owns the bitmap, so its
            // memory is freed here.
            if (!completed && result.bitmap != null) {
                result.bitmap.recycle();
            }
        }
    }

    public static final class LoadResult {
        public final Uri uri;
        public final Bitmap bitmap;
        public final int width;
        public final int height;
        public final Exception error;

        LoadResult(Uri uri, Bitmap bitmap, int width, int height) {
            this.uri = uri;
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
            this.error = null;
        }

        LoadResult(Uri uri, Exception error) {
            this.uri = uri;
            this.bitmap = null;
            this.width = 0;
            this.height = 0;
            this.error = error;
        }
    }
}
