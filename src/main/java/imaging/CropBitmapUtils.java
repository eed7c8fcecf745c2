package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.prisario.photoeditor.view.crop.CropImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoding, orientation, cropping, resizing and writing for the crop screen. Crop points are 4
 * corners (x, y pairs) in the coordinates of the image as shown, i.e. after its EXIF orientation
 * and the user's rotation.
 */
public class CropBitmapUtils {

    /**
     * Longest side decoded when no result size is asked for.
     */
    private static final int MAX_DECODE = 4096;

    public static final class SampledBitmap {
        public final Bitmap bitmap;
        public final int sampleSize;

        SampledBitmap(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
        }
    }

    public static final class OrientedBitmap {
        public final Bitmap bitmap;
        public final int degrees;

        OrientedBitmap(Bitmap bitmap, int degrees) {
            this.bitmap = bitmap;
            this.degrees = degrees;
        }
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the image at least reqWidth x
     * reqHeight (or within them when it is larger).
     */
    public static SampledBitmap decodeSampled(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot decode " + uri);
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return new SampledBitmap(bitmap, sample);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the file it came from.
     */
    public static OrientedBitmap applyOrientation(Bitmap bitmap, Context context, Uri uri) {
        int degrees = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in != null) {
                degrees = new ExifInterface(in).getRotationDegrees();
            }
        } catch (Exception ignored) {
        }
        return new OrientedBitmap(rotateAndFlip(bitmap, degrees, false, false), degrees);
    }

    /**
     * Recycles the input when a new bitmap is made.
     */
    private static Bitmap rotateAndFlip(Bitmap bitmap, int degrees, boolean flipHorizontal, boolean flipVertical) {
        if (degrees % 360 == 0 && !flipHorizontal && !flipVertical) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    private static Rect bounds(float[] points, float scale, int width, int height) {
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i < points.length; i += 2) {
            left = Math.min(left, points[i]);
            right = Math.max(right, points[i]);
            top = Math.min(top, points[i + 1]);
            bottom = Math.max(bottom, points[i + 1]);
        }
        Rect rect = new Rect(Math.round(left * scale), Math.round(top * scale), Math.round(right * scale), Math.round(bottom * scale));
        rect.intersect(0, 0, width, height);
        if (rect.width() <= 0 || rect.height() <= 0) {
            rect.set(0, 0, width, height);
        }
        return rect;
    }

    private static Bitmap cut(Bitmap source, Rect rect, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        if (fixAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            // Rounding may leave the rect a pixel off the ratio; trim the longer side.
            int height = Math.round(rect.width() * (float) aspectRatioY / aspectRatioX);
            if (height <= rect.height()) {
                rect.bottom = rect.top + Math.max(1, height);
            } else {
                rect.right = rect.left + Math.max(1, Math.round(rect.height() * (float) aspectRatioX / aspectRatioY));
            }
        }
        Bitmap result = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
        // The crop task paints the result onto a copy, which needs a mutable bitmap.
        if (result == source || !result.isMutable()) {
            result = result.copy(Bitmap.Config.ARGB_8888, true);
        }
        return result;
    }

    /**
     * Crops a bitmap already shown upright; degreesRotated and the flips are applied to the
     * result.
     */
    public static SampledBitmap cropFromBitmap(Bitmap bitmap, float[] points, int degreesRotated, boolean fixAspectRatio,
                                               int aspectRatioX, int aspectRatioY, boolean flipHorizontal, boolean flipVertical) {
        Rect rect = bounds(points, 1f, bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = cut(bitmap, rect, fixAspectRatio, aspectRatioX, aspectRatioY);
        return new SampledBitmap(rotateAndFlip(result, degreesRotated, flipHorizontal, flipVertical), 1);
    }

    /**
     * Crops from the file at full size or, when reqWidth x reqHeight is smaller than the crop,
     * sampled down to it. The points are in an image of orgWidth x orgHeight (upright, after
     * degreesRotated).
     */
    public static SampledBitmap cropFromUri(Context context, Uri uri, float[] points, int degreesRotated, int orgWidth, int orgHeight,
                                            boolean fixAspectRatio, int aspectRatioX, int aspectRatioY, int reqWidth, int reqHeight,
                                            boolean flipHorizontal, boolean flipVertical) throws IOException {
        Rect crop = bounds(points, 1f, orgWidth, orgHeight);
        int targetWidth = reqWidth > 0 ? reqWidth : MAX_DECODE;
        int targetHeight = reqHeight > 0 ? reqHeight : MAX_DECODE;
        int sample = 1;
        while (crop.width() / (sample * 2) >= targetWidth && crop.height() / (sample * 2) >= targetHeight) {
            sample *= 2;
        }
        while (orgWidth / sample > MAX_DECODE * 2 || orgHeight / sample > MAX_DECODE * 2) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        bitmap = applyOrientation(bitmap, context, uri).bitmap;
        bitmap = rotateAndFlip(bitmap, degreesRotated, false, false);
        float scale = orgWidth > 0 ? (float) bitmap.getWidth() / orgWidth : 1f;
        Rect rect = bounds(points, scale, bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = cut(bitmap, rect, fixAspectRatio, aspectRatioX, aspectRatioY);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return new SampledBitmap(rotateAndFlip(result, 0, flipHorizontal, flipVertical), sample);
    }

    /**
     * Fits the bitmap to reqWidth x reqHeight as the option says; NONE, SAMPLING or no size
     * returns it as is.
     */
    public static Bitmap resize(Bitmap bitmap, int reqWidth, int reqHeight, CropImageView.ResizeOptions options) {
        if (bitmap == null || reqWidth <= 0 || reqHeight <= 0 || options == null
                || options == CropImageView.ResizeOptions.NONE || options == CropImageView.ResizeOptions.SAMPLING) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = reqWidth;
        int newHeight = reqHeight;
        if (options != CropImageView.ResizeOptions.RESIZE_EXACT) {
            float scale = Math.min((float) reqWidth / width, (float) reqHeight / height);
            if (options == CropImageView.ResizeOptions.RESIZE_INSIDE && scale >= 1f) {
                return bitmap;
            }
            newWidth = Math.max(1, Math.round(width * scale));
            newHeight = Math.max(1, Math.round(height * scale));
        }
        if (newWidth == width && newHeight == height) {
            return bitmap;
        }
        Bitmap result = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    public static void writeToUri(Context context, Bitmap bitmap, Uri uri, Bitmap.CompressFormat format, int quality) throws IOException {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            java.io.File parent = new java.io.File(uri.getPath()).getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null || !bitmap.compress(format, quality, out)) {
                throw new IOException("Cannot write " + uri);
            }
        }
    }
}
