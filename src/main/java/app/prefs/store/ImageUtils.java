/*
 * Bitmap helpers that load a URI scaled to a screen-based size, launch a crop screen sized to the
 * display, blur a bitmap, and save a faded copy of an ImageView's image. The load and save methods
 * do their work on the ThreadPools IO executor and post the result back through MainThreadHandler,
 * passing null to the callback when they fail. blurBitmap runs on the caller's thread.
 */
package app.prefs.store;

import app.common.AppStorage;
import app.common.BitmapUtils;
import app.common.FileTypeUtils;
import app.executor.ThreadPools;
import app.imagefx.RenderScriptBlur;
import app.imagefx.StackBlur;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.renderscript.RSRuntimeException;
import android.widget.ImageView;

import androidx.core.util.Consumer;

import com.bumptech.glide.Glide;

import app.util.Logger2;
import app.executor.MainThreadHandler;
import utils.ScreenUtils;

import java.io.File;

/**
 * 图片相关工具。
 */
public class ImageUtils {

    /**
     * Draws the source at the given alpha onto a new ARGB_8888 bitmap of the same size and leaves
     * the source unchanged.
     */
    private static Bitmap applyAlpha(Bitmap source, int alpha) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(result);
        // 透明度不高于阈值时填充半透明黑色背景
        if (alpha <= 15) {
            canvas.drawColor(0x08000000);
        }
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    public static void loadBitmapAsync(Context context, Uri uri, Consumer<Bitmap> callback) {
        ThreadPools.getIoExecutor().execute(() -> {
            Bitmap bitmap = null;
            try {
                int size = ScreenUtils.getImageSize(context);
                bitmap = Glide.with(context)
                        .asBitmap()
                        .load(uri)
                        .override(size)
                        .submit()
                        .get();
            } catch (Exception e) {
                // On failure the bitmap stays null, and the callback still runs on the main thread
                // with null.
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            MainThreadHandler.getInstance().post(() -> callback.accept(result));
        });
    }

    public static void startCrop(Activity activity, Uri uri, int requestCode) {
        // The file name is the current time plus 1, joined directly onto the images directory
        // string.
        String path = AppStorage.getImagesDir() + (System.currentTimeMillis() + 1) + ".jpg";
        int width = ScreenUtils.getScreenWidth(activity);
        int height = ScreenUtils.getScreenHeight(activity);
        // Swaps the sides so width is the longer one. For example, 1080x2340 becomes width 2340
        // and height 1080, which gives an aspect ratio of 1 : 2340/1080 ≈ 2.17 and a maximum
        // result size of 1080 by 2340.
        if (width <= height) {
            int temp = width;
            width = height;
            height = temp;
        }

        com.prisario.crop.ImageCropper.Options options = new com.prisario.crop.ImageCropper.Options();
        options.setNavigationBarHeight(ScreenUtils.getNavigationBarHeight(activity));

        com.prisario.crop.ImageCropper.of(uri, Uri.fromFile(new File(path)))
                .withAspectRatio(1.0f, 1.0f * width / height)
                .withMaxResultSize(height, width)
                .withOptions(options)
                .start(activity, requestCode);
    }

    public static Bitmap blurBitmap(Context context, Bitmap source, int radius) {
        // Null or recycled input returns null, and radius 0 returns the same source object rather
        // than a copy.
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap.Config config = source.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        if (radius == 0) {
            return source;
        }
        Bitmap result = null;
        // Radii below 25 try RenderScriptBlur on a mutable copy first. A RenderScript error or a
        // null result falls through to StackBlur, which also handles every larger radius. If both
        // fail, the method returns null.
        if (radius < 25) {
            try {
                result = RenderScriptBlur.blurBitmap(context, source.copy(config, true), radius);
            } catch (RSRuntimeException e) {
                if (Logger2.DEBUG) e.printStackTrace();
            }
        }
        if (result == null) {
            try {
                result = StackBlur.stackBlur(source, radius, false, config);
            } catch (Exception e) {
                if (Logger2.DEBUG) e.printStackTrace();
            }
        }
        return result;
    }

    public static void saveFadedViewImage(ImageView view, int alpha, Consumer<String> callback) {
        ThreadPools.getIoExecutor().execute(() -> {
            try {
                Drawable drawable = view.getDrawable();
                Bitmap source = null;
                if (drawable instanceof BitmapDrawable) {
                    source = ((BitmapDrawable) drawable).getBitmap();
                }
                Bitmap capture = null;
                if (source == null) {
                    // Only the view capture is recycled after fading; a bitmap taken from a
                    // BitmapDrawable is left to the drawable.
                    source = capture = FileTypeUtils.captureView(view, 0);
                }
                // Clamps alpha to 0..255, so 300 becomes 255 and -5 becomes 0. Values up to 15
                // also get a faint dark fill in applyAlpha.
                int clampedAlpha = Math.max(0, Math.min(alpha, 255));
                source = applyAlpha(source, clampedAlpha);
                BitmapUtils.recycleBitmap(capture);

                String path = AppStorage.getImagesDir() + System.currentTimeMillis() + ".png";
                BitmapUtils.saveBitmap(source, Bitmap.CompressFormat.PNG, 90, path);
                // The faded bitmap is a new object made by applyAlpha, so recycling it after
                // saving does not touch the view's drawable.
                BitmapUtils.recycleBitmap(source);

                MainThreadHandler.getInstance().post(() -> callback.accept(path));
            } catch (Exception e) {
                // Any exception while reading, fading or saving posts null instead of a path.
                MainThreadHandler.getInstance().post(() -> callback.accept(null));
            }
        });
    }
}
