/*
 * Bitmap helpers for decoding image files with downsampling, testing whether a bitmap has any
 * pixel above a threshold, copying raw pixel bytes between files and bitmaps, and writing
 * compressed or raw data to disk. decodeSampledFile decodes the bounds first and feeds them to
 * calculateInSampleSize before the real decode. Read and decode failures are printed and turn into
 * null results or no-ops; only saveBitmap lets FileNotFoundException reach the caller. Streams are
 * closed with IoUtils.closeQuietly in finally blocks.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import util.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class BitmapUtils {
    /**
     * Takes the larger of the rounded width and height ratios, so the decoded image comes out near
     * the requested size. Example: 4000x3000 for 1000x1000 gives ratios 4 and 3, hence 4. For
     * 1200x1000 both ratios round to 1, so it is decoded at full size. The result is never below
     * 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > reqWidth || height > reqHeight) {

            //计算出实际宽高和目标宽高的比例
            final float widthScale = width * 1.0f / reqWidth;
            final float heightScale = height * 1.0f / reqHeight;

            inSampleSize = Math.max(Math.round(widthScale), Math.round(heightScale));
        }
        return inSampleSize;
    }

    public static Bitmap decodeFile(String filePath) {
        try {
            return BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the bounds pass cannot read a positive size, when either requested
     * dimension is not positive, or on an exception. With a sample size of 1, the file is decoded
     * with default options.
     */
    public static Bitmap decodeSampledFile(String filePath, int reqWidth, int reqHeight) {
        try {
            //第一次解析将inJustDecodeBounds设置为true，来获取图片大小
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            // 调用上面定义的方法计算inSampleSize值
            if (options.outWidth > 0 && options.outHeight > 0 && reqWidth > 0 && reqHeight > 0) {
                int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                // 使用获取到的inSampleSize值再次解析图片
                if (inSampleSize == 1) {
                    return BitmapFactory.decodeFile(filePath);
                } else {
                    // The same options object is reused for the real decode, so inJustDecodeBounds
                    // must be reset. Otherwise the second decode would again produce no bitmap.
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = inSampleSize;
                    return BitmapFactory.decodeFile(filePath, options);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isBlank(Bitmap bitmap) {
        return isBlankWithThreshold(bitmap, 0);
    }

    /**
     * A null, recycled or zero-sized bitmap counts as blank. Otherwise each pixel, read as an
     * unsigned 32-bit value, is compared with threshold, and the first one above it means not
     * blank. So a threshold of 0 accepts only all-zero pixels.
     */
    public static boolean isBlankWithThreshold(Bitmap bitmap, int threshold) {
        if (bitmap != null && !bitmap.isRecycled()) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            if (width == 0 || height == 0) {
                return true;
            }
            final int count = width * height;
            IntBuffer pixels = IntBuffer.allocate(count);
            pixels.position(0);
            bitmap.copyPixelsToBuffer(pixels);
            pixels.position(0);
            for (int i = 0; i < count; i++) {
                if ((pixels.get(i) & 0xFFFFFFFFL) > threshold) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fills bitmap with the raw bytes of the file at path, the reverse of saveBuffer. buf holds
     * exactly getByteCount() bytes. A longer file overflows it; the exception is printed and the
     * bitmap is left unchanged.
     */
    public static void loadPixels(Bitmap bitmap, String path) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());
            byte[] buffer = new byte[4096];
            int length; // 由于底层会判断是否到结尾，所以不需要使用available
            while ((length = fis.read(buffer)) > 0) {
                buf.put(buffer, 0, length);
            }
            buf.position(0);
            bitmap.copyPixelsFromBuffer(buf);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fis);
        }
    }

    public static void recycleBitmap(final Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The stream is closed in every case. A FileNotFoundException from opening the file propagates
     * to the caller.
     */
    public static void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path) throws FileNotFoundException {
        FileOutputStream fos = null;
        try {
            FileUtils.createFile(path, true);
            fos = new FileOutputStream(path);
            bitmap.compress(format, quality, fos);
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Writes the whole backing array of buffer, ignoring its position and limit. A buffer without
     * an accessible array throws, and the exception is printed.
     */
    public static void saveBuffer(ByteBuffer buffer, String path) {
        FileOutputStream fos = null;
        try {
            FileUtils.createFile(path, true);
            fos = new FileOutputStream(path);
            byte[] data = buffer.array();
            fos.write(data);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }
}
