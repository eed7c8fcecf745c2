/*
 * Lets the user pick a crop window over an image shown inside the view. imageRect is the bitmap
 * fitted into the view with a 16 dp margin, and cropRect, in view pixels, always stays inside it.
 * imageScale converts view pixels to full-image pixels, which are bitmap pixels times sampleSize.
 * setImageUriAsync starts a BitmapLoadTask that calls back onLoadComplete, and setBitmap then lays
 * out the image and resets the window. On touch, ACTION_DOWN picks the dragged edges or a move,
 * and later move events act on that choice. saveCroppedImageAsync starts an ImageCropTask that
 * reports through onCropComplete.
 */
package com.prisario.photoeditor.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.util.Pair;

import app.crop.task.BitmapLoadTask;
import app.crop.task.ImageCropTask;

/**
 * Shows an image with a crop window that can be moved and resized by its corners and edges,
 * optionally at a fixed aspect ratio. The image is loaded and cropped in background tasks; crop
 * sizes are in pixels of the full image as shown (upright).
 */
public class CropImageView extends View {

    /**
     * How a cropped result is fitted to a requested size.
     */
    public enum ResizeOptions {
        /**
         * These values are passed unchanged to ImageCropTask.
         */
        NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, ImageCropTask.CropResult result);
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /**
     * Bit flags for the dragged edges. A corner combines two flags, for example top-left is 1|2 =
     * 3. MOVE is never combined with an edge.
     */
    private static final int EDGE_LEFT = 1, EDGE_TOP = 2, EDGE_RIGHT = 4, EDGE_BOTTOM = 8, MOVE = 16;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final float density;
    /**
     * How far, in pixels, a touch may be from an edge and still grab it (24 dp).
     */
    private final float touchRadius;

    private Bitmap bitmap;
    private Uri imageUri;
    /**
     * The factor by which the loaded bitmap is smaller than the full image. It is 1 when there is
     * no subsampling.
     */
    private int sampleSize = 1;
    /**
     * The accumulated rotation, kept in 0..359. It is reset to 0 by each successful load.
     */
    private int degreesRotated;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /**
     * Minimum crop size in full-image pixels. resize converts it to view pixels.
     */
    private int minCropResultWidth = 40;
    private int minCropResultHeight = 40;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL. A value of 0 means nothing is
     * being dragged.
     */
    private int dragEdges;
    private float lastX, lastY;
    private BitmapLoadTask loadTask;
    private ImageCropTask cropTask;
    private OnCropImageCompleteListener cropListener;
    private OnSetImageUriCompleteListener loadListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        dimPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(density);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0x88FFFFFF);
        guidePaint.setStrokeWidth(density / 2);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setStrokeWidth(3 * density);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        loadListener = listener;
    }

    /**
     * Cancels any load still running before the new one starts, so loadTask only ever refers to
     * the latest request.
     */
    public void setImageUriAsync(Uri uri) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new BitmapLoadTask(this, uri);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onLoadComplete(BitmapLoadTask.LoadResult result) {
        // Cleared before the listener runs, so the listener can start another load.
        loadTask = null;
        if (result.error == null) {
            // The task reports the sample size in width and the EXIF rotation in height; the
            // bitmap is already upright.
            imageUri = result.uri;
            sampleSize = Math.max(1, result.width);
            degreesRotated = 0;
            // On error, the previous bitmap, URI and crop window stay as they are, but the
            // listener still receives the error.
            setBitmap(result.bitmap);
        }
        if (loadListener != null) {
            loadListener.onSetImageUriComplete(this, result.uri, result.error);
        }
    }

    public void onCropComplete(ImageCropTask.CropResult result) {
        // Cleared before the listener runs, so a saveCroppedImageAsync call made from the listener
        // is not refused by the running-task check.
        cropTask = null;
        if (cropListener != null) {
            cropListener.onCropImageComplete(this, result);
        }
    }

    private void setBitmap(Bitmap bitmap) {
        // Recycles the old bitmap unless the same object is passed in again. After this, other
        // references to the old bitmap can no longer be drawn. layoutImage must run before
        // resetCropRect because the window is copied from imageRect.
        if (this.bitmap != null && this.bitmap != bitmap) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
        layoutImage();
        resetCropRect();
        invalidate();
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    /**
     * Resetting replaces the user's current window with the largest one allowed.
     */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetCropRect();
        invalidate();
    }

    public Pair<Integer, Integer> getAspectRatio() {
        return new Pair<>(aspectRatioX, aspectRatioY);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // Values below 1 become 1, so (0, 3) gives 1:3. Calling this also turns the fixed ratio
        // on.
        this.aspectRatioX = Math.max(1, aspectRatioX);
        this.aspectRatioY = Math.max(1, aspectRatioY);
        this.fixAspectRatio = true;
        resetCropRect();
        invalidate();
    }

    public int getMinCropResultWidth() {
        return minCropResultWidth;
    }

    public int getMinCropResultHeight() {
        return minCropResultHeight;
    }

    /**
     * The full image size as shown, in pixels.
     */
    public int getImageWidth() {
        // For example, a 1000 px wide bitmap loaded with sample size 4 reports 4000.
        return bitmap == null ? 0 : bitmap.getWidth() * sampleSize;
    }

    public int getImageHeight() {
        return bitmap == null ? 0 : bitmap.getHeight() * sampleSize;
    }

    private float imageScale() {
        // The number of full-image pixels per view pixel. A 4000 px image shown 500 px wide gives
        // 8. The value is 1 before layout, which avoids dividing by a zero width.
        return imageRect.width() <= 0 ? 1f : getImageWidth() / imageRect.width();
    }

    public int getCropWidth() {
        return Math.round(cropRect.width() * imageScale());
    }

    public int getCropHeight() {
        return Math.round(cropRect.height() * imageScale());
    }

    /**
     * Centres a crop window of width x height image pixels, kept inside the image.
     */
    public void setCropSize(int width, int height) {
        if (bitmap == null) {
            return;
        }
        float scale = imageScale();
        // Converts the size to view pixels and caps it to the shown image. At scale 8, a request
        // of 2000×1000 becomes 250×125 view pixels. The result is not checked against the minimum
        // crop size.
        float w = Math.min(imageRect.width(), width / scale);
        float h = Math.min(imageRect.height(), height / scale);
        cropRect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        invalidate();
    }

    /**
     * Rotates the shown image by a multiple of 90 degrees and resets the crop window.
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // The filter flag smooths the rotated pixels. If the same bitmap object comes back, the
        // identity check in setBitmap keeps it from being recycled.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Keeps the angle in 0..359 for negative input too. For example, 0 + (-90) gives -90 % 360
        // = -90, then +360 = 270, and 270 % 360 = 270.
        degreesRotated = ((degreesRotated + degrees) % 360 + 360) % 360;
        setBitmap(rotated);
    }

    /**
     * The corners of the crop window in pixels of the full image as shown.
     */
    public float[] getCropPoints() {
        // Takes offsets from the image's top-left and scales them, so a window starting 10 view
        // pixels right of the image at scale 8 starts at x = 80. The corners run clockwise from
        // top-left.
        float scale = imageScale();
        float left = (cropRect.left - imageRect.left) * scale;
        float top = (cropRect.top - imageRect.top) * scale;
        float right = (cropRect.right - imageRect.left) * scale;
        float bottom = (cropRect.bottom - imageRect.top) * scale;
        return new float[]{left, top, right, top, right, bottom, left, bottom};
    }

    /**
     * Crops in the background and reports through the crop listener. A loaded file is cropped
     * again from the file at full size; reqWidth/reqHeight and options fit the result.
     */
    public void saveCroppedImageAsync(Uri outputUri, Bitmap.CompressFormat format, int quality, int reqWidth, int reqHeight, ResizeOptions options) {
        // Does nothing, and so calls no listener, when no image is loaded or a crop is already
        // running.
        if (bitmap == null || cropTask != null) {
            return;
        }
        float[] points = getCropPoints();
        if (imageUri != null) {
            // When the image came from a URI, the task gets that URI together with the rotation
            // and full image size. Otherwise it gets the shown bitmap with a rotation of 0.
            cropTask = new ImageCropTask(this, imageUri, points, degreesRotated, getImageWidth(), getImageHeight(),
                    fixAspectRatio, aspectRatioX, aspectRatioY, reqWidth, reqHeight, false, false, options, outputUri, format, quality);
        } else {
            cropTask = new ImageCropTask(this, bitmap, points, 0, fixAspectRatio, aspectRatioX, aspectRatioY,
                    reqWidth, reqHeight, false, false, options, outputUri, format, quality);
        }
        cropTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // After a size change the window is reset to the largest allowed, so the user's selection
        // is lost.
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            layoutImage();
            resetCropRect();
        }
    }

    private void layoutImage() {
        // Leaves imageRect empty when there is no bitmap or the view is not yet measured. onDraw
        // then draws nothing, and resetCropRect keeps the window empty.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            return;
        }
        float padding = 16 * density;
        float availableWidth = getWidth() - 2 * padding;
        float availableHeight = getHeight() - 2 * padding;
        // Uses the fit-inside scale. With a 1080×1920 view at density 3 the margin is 48 px,
        // leaving 984×1824. A 1000×2000 bitmap gets min(0.984, 0.912) = 0.912, so it is shown at
        // 912×1824, centred.
        float scale = Math.min(availableWidth / bitmap.getWidth(), availableHeight / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2;
        float top = (getHeight() - h) / 2;
        imageRect.set(left, top, left + w, top + h);
    }

    /**
     * The largest window inside the image, at the aspect ratio when it is fixed.
     */
    private void resetCropRect() {
        cropRect.set(imageRect);
        if (fixAspectRatio && !imageRect.isEmpty()) {
            // For example, 16:9 on a 912×1824 imageRect gives w = 912 and h = 513. Because the
            // height fits, the window is centred at that size.
            float ratio = (float) aspectRatioX / aspectRatioY;
            float w = imageRect.width();
            float h = w / ratio;
            if (h > imageRect.height()) {
                h = imageRect.height();
                w = h * ratio;
            }
            cropRect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false when the touch is not on the window means this view receives no
                // further events of that gesture.
                dragEdges = hitTest(x, y);
                lastX = x;
                lastY = y;
                if (dragEdges != 0) {
                    // Stops the parent from taking over the gesture while the window is being
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragEdges != 0;
            case MotionEvent.ACTION_MOVE:
                if (dragEdges == MOVE) {
                    // Moving uses the change since the last event. Resizing uses the finger's
                    // absolute position.
                    move(x - lastX, y - lastY);
                } else if (dragEdges != 0) {
                    resize(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragEdges = 0;
                return true;
        }
        return false;
    }

    private int hitTest(float x, float y) {
        int edges = 0;
        // Left is tested before right and top before bottom. When the window is narrower than
        // twice touchRadius, a touch near both sides therefore grabs the left one.
        if (Math.abs(x - cropRect.left) < touchRadius) edges |= EDGE_LEFT;
        else if (Math.abs(x - cropRect.right) < touchRadius) edges |= EDGE_RIGHT;
        if (Math.abs(y - cropRect.top) < touchRadius) edges |= EDGE_TOP;
        else if (Math.abs(y - cropRect.bottom) < touchRadius) edges |= EDGE_BOTTOM;
        // The touch must fall inside the window grown by touchRadius on every side, otherwise it
        // grabs nothing.
        boolean insideX = x > cropRect.left - touchRadius && x < cropRect.right + touchRadius;
        boolean insideY = y > cropRect.top - touchRadius && y < cropRect.bottom + touchRadius;
        if (!insideX || !insideY) {
            return 0;
        }
        // When this clears a side grab, a touch inside the window becomes a move instead.
        if (fixAspectRatio && (edges == EDGE_LEFT || edges == EDGE_RIGHT || edges == EDGE_TOP || edges == EDGE_BOTTOM)) {
            // A fixed ratio is resized by its corners only.
            edges = 0;
        }
        if (edges == 0 && cropRect.contains(x, y)) {
            return MOVE;
        }
        return edges;
    }

    private void move(float dx, float dy) {
        // Clamps the step so the window stays inside the image. For example, a window 5 px from
        // the left border with dx = -20 moves only -5.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    private void resize(float x, float y) {
        float scale = imageScale();
        // The minimum size in view pixels. At scale 8, 40 image pixels is 5 view pixels.
        float minWidth = minCropResultWidth / scale;
        float minHeight = minCropResultHeight / scale;
        RectF r = new RectF(cropRect);
        // Each dragged edge follows the finger but stops at the image border and at the minimum
        // distance from the opposite edge.
        if ((dragEdges & EDGE_LEFT) != 0) r.left = Math.max(imageRect.left, Math.min(x, r.right - minWidth));
        if ((dragEdges & EDGE_RIGHT) != 0) r.right = Math.min(imageRect.right, Math.max(x, r.left + minWidth));
        if ((dragEdges & EDGE_TOP) != 0) r.top = Math.max(imageRect.top, Math.min(y, r.bottom - minHeight));
        if ((dragEdges & EDGE_BOTTOM) != 0) r.bottom = Math.min(imageRect.bottom, Math.max(y, r.top + minHeight));
        if (fixAspectRatio) {
            // Keep the ratio by the width, anchored at the corner opposite the dragged one.
            float ratio = (float) aspectRatioX / aspectRatioY;
            float h = r.width() / ratio;
            boolean top = (dragEdges & EDGE_TOP) != 0;
            // The room available for the height, measured from the edge that stays put to the
            // image border on the dragged side.
            float limit = top ? r.bottom - imageRect.top : imageRect.bottom - r.top;
            // If the height derived from the width would not fit, the height is capped and the
            // width is shrunk to match the ratio. With ratio 1, width 300 and limit 200, both
            // become 200.
            if (h > limit) {
                h = limit;
                float w = h * ratio;
                if ((dragEdges & EDGE_LEFT) != 0) r.left = r.right - w;
                else r.right = r.left + w;
            }
            if (top) r.top = r.bottom - h;
            else r.bottom = r.top + h;
        }
        cropRect.set(r);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // Dims four areas: full-width bands above and below the window, then side bands level with
        // it.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
        float thirdW = cropRect.width() / 3;
        float thirdH = cropRect.height() / 3;
        // Draws the grid lines at one third and two thirds of the window's width and height.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(cropRect.left + thirdW * i, cropRect.top, cropRect.left + thirdW * i, cropRect.bottom, guidePaint);
            canvas.drawLine(cropRect.left, cropRect.top + thirdH * i, cropRect.right, cropRect.top + thirdH * i, guidePaint);
        }
        canvas.drawRect(cropRect, borderPaint);
        float len = 16 * density;
        float[] xs = {cropRect.left, cropRect.right};
        float[] ys = {cropRect.top, cropRect.bottom};
        // Draws an L-shaped bracket at each corner, with 16 dp arms pointing inward along the
        // edges.
        for (float cx : xs) {
            for (float cy : ys) {
                float dx = cx == cropRect.left ? len : -len;
                float dy = cy == cropRect.top ? len : -len;
                canvas.drawLine(cx, cy, cx + dx, cy, cornerPaint);
                canvas.drawLine(cx, cy, cx, cy + dy, cornerPaint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels running tasks when the view leaves the window. cropTask is also cleared, so
        // saveCroppedImageAsync can start a crop again afterwards.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (cropTask != null) {
            cropTask.cancel(true);
            cropTask = null;
        }
    }
}
