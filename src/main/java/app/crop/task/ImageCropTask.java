/*
 * Produces a cropped image in the background from either a source Uri or an in-memory Bitmap,
 * depending on which constructor was used. doInBackground crops by the given points, resizes, and
 * flattens the result onto a white background. It then either returns the bitmap or writes it to
 * the output Uri and returns that Uri, and any exception is wrapped in a CropResult rather than
 * thrown. onPostExecute passes the result to the weakly held CropImageView, or recycles the bitmap
 * if the view is gone or the task was cancelled.
 */
package app.crop.task;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;

import com.prisario.photoeditor.view.crop.CropImageView;

import imaging.CropBitmapUtils;

import java.lang.ref.WeakReference;

/**
 * Crops image in background
 */
public class ImageCropTask extends AsyncTask<Void, Void, ImageCropTask.CropResult> {
    /**
     * Held weakly so the task does not keep the view alive; the application context is used for
     * content access instead.
     */
    private final WeakReference<CropImageView> viewRef;
    private final Application appContext;

    private final Uri sourceUri;
    private final Bitmap sourceBitmap;

    private final float[] cropPoints;

    private final int maxWidth;
    private final int flipMode;
    private final boolean flipHorizontal;
    private final int scaleX;
    private final int scaleY;

    private final int rotation;

    private final int aspectRatio;
    private final int outWidth;
    private final boolean keepAspect;
    private final boolean fixedSize;

    private final CropImageView.ResizeOptions callback;

    private final Uri outputUri;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    /**
     * Uri source: the image is read again from originalUri, and rotation and flipMode are applied
     * during the crop.
     */
    public ImageCropTask(CropImageView view, Uri originalUri, float[] cropPoints, int maxWidth, int rotation, int flipMode,
                         boolean flipHorizontal, int scaleX, int scaleY, int aspectRatio, int outWidth, boolean keepAspect,
                         boolean fixedSize, CropImageView.ResizeOptions callback, Uri outputUri,
                         Bitmap.CompressFormat compressFormat, int quality) {

        this.viewRef = new WeakReference<>(view);
        appContext = (Application) view.getContext().getApplicationContext();

        this.sourceBitmap = null;
        this.sourceUri = originalUri;

        this.cropPoints = cropPoints;

        this.maxWidth = maxWidth;
        this.flipHorizontal = flipHorizontal;
        this.scaleX = scaleX;
        this.scaleY = scaleY;

        this.rotation = rotation;
        this.flipMode = flipMode;

        this.aspectRatio = aspectRatio;
        this.outWidth = outWidth;
        this.keepAspect = keepAspect;
        this.fixedSize = fixedSize;

        this.callback = callback;

        this.outputUri = outputUri;
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    /**
     * Bitmap source: rotation and flipMode are fixed at 0 because only the Uri path uses them, and
     * here aspectRatio and outWidth reach only the resize step.
     */
    public ImageCropTask(CropImageView view, Bitmap originalBitmap, float[] cropPoints, int maxWidth, boolean flipHorizontal,
                         int scaleX, int scaleY, int aspectRatio, int outWidth,
                         boolean keepAspect, boolean fixedSize,  CropImageView.ResizeOptions callback, Uri outputUri, Bitmap.CompressFormat compressFormat, int quality) {
        this.viewRef = new WeakReference<>(view);
        appContext = (Application) view.getContext().getApplicationContext();

        this.sourceBitmap = originalBitmap;
        this.sourceUri = null;

        this.cropPoints = cropPoints;

        this.maxWidth = maxWidth;
        this.flipHorizontal = flipHorizontal;
        this.scaleX = scaleX;
        this.scaleY = scaleY;

        this.rotation = 0;
        this.flipMode = 0;

        this.aspectRatio = aspectRatio;
        this.outWidth = outWidth;
        this.keepAspect = keepAspect;
        this.fixedSize = fixedSize;

        this.callback = callback;

        this.outputUri = outputUri;
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    /**
     * Returns an ARGB_8888 copy whose transparent areas become white, by filling with white and
     * then drawing the source on top. A null or recycled input comes back as the same object,
     * which the caller detects by identity so it does not recycle it.
     */
    private Bitmap copyWithWhiteBackground(Bitmap src) {
        if (src == null || src.isRecycled()) {
            return src;
        }
        Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, 0, 0, null);
        // Detaches the destination bitmap from the canvas once drawing is done.
        canvas.setBitmap(null);
        return dst;
    }

    @Override
    protected CropResult doInBackground(Void... params) {
        try {
            if (isCancelled()) {
                return null;
            }
            CropBitmapUtils.SampledBitmap imageResult;
            if (sourceUri != null) {
                imageResult = CropBitmapUtils.cropFromUri(appContext, sourceUri, cropPoints, maxWidth,
                        rotation, flipMode, flipHorizontal, scaleX, scaleY, aspectRatio, outWidth, keepAspect, fixedSize);
            } else if (sourceBitmap != null) {
                imageResult = CropBitmapUtils.cropFromBitmap(sourceBitmap, cropPoints, maxWidth,
                        flipHorizontal, scaleX, scaleY, keepAspect, fixedSize);
            } else {
                // Neither source was supplied, so the result has no bitmap and a status of 1.
                return new CropResult((Bitmap) null, 1);
            }

            Bitmap bitmap = CropBitmapUtils.resize(imageResult.bitmap, aspectRatio, outWidth, callback);

            // 复制创建一个白色背景Bitmap，并recycle原Bitmap
            Bitmap newBitmap = copyWithWhiteBackground(bitmap);
            // The intermediate bitmap is freed only when a new copy was made; otherwise the object
            // about to be returned would be recycled.
            if (newBitmap != bitmap) {
                bitmap.recycle();
                bitmap = newBitmap;
            }

            // Without an output Uri the bitmap itself is returned, and the receiving view takes
            // ownership of it.
            if (outputUri == null) {
                return new CropResult(bitmap, imageResult.sampleSize);
            }
            CropBitmapUtils.writeToUri(appContext, bitmap, outputUri, compressFormat, quality);
            // After writing, the result carries only the Uri, so the bitmap is freed here.
            if (bitmap != null) {
                bitmap.recycle();
            }
            return new CropResult(outputUri, imageResult.sampleSize);
        } catch (Exception e) {
            // hasUri records whether an output Uri was requested, although uri itself stays null
            // on failure.
            return new CropResult(e, outputUri != null);
        }
    }

    @Override
    protected void onPostExecute(CropResult result) {
        if (result != null) {
            boolean completed = false;
            if (!isCancelled()) {
                CropImageView imageView = viewRef.get();
                if (imageView != null) {
                    completed = true;
                    imageView.onCropComplete(result);
                }
            }
            if (!completed && result.bitmap != null) {
                // release cropped bitmap memory
                result.bitmap.recycle();
            }
        }
    }

    /**
     * Holds one of three outcomes: a bitmap, a written Uri, or an error. status carries the sample
     * size from the crop on success, and 1 when there was no source or an exception occurred.
     */
    public static final class CropResult {
        public final Bitmap bitmap;
        public final Uri uri;
        public final Exception error;
        public final boolean hasUri;
        public final int status;

        CropResult(Bitmap bitmap, int status) {
            this.bitmap = bitmap;
            this.uri = null;
            this.error = null;
            this.hasUri = false;
            this.status = status;
        }

        CropResult(Uri uri, int status) {
            this.bitmap = null;
            this.uri = uri;
            this.error = null;
            this.hasUri = true;
            this.status = status;
        }

        CropResult(Exception error, boolean hasUri) {
            this.bitmap = null;
            this.uri = null;
            this.error = error;
            this.hasUri = hasUri;
            this.status = 1;
        }
    }
}
