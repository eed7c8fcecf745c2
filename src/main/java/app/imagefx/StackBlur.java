/*
 * Applies a stack blur, a fast approximation of a Gaussian blur, to the RGB channels of a bitmap
 * while keeping each pixel's alpha. The pixels are read into an int array. A horizontal pass
 * writes blurred values into separate red, green and blue arrays. A vertical pass reads those
 * arrays and writes the final colors back into the pixel array, which is then set on the bitmap.
 * Each pass slides a window of 2*radius+1 samples with triangular weights and updates running sums
 * in constant time per pixel.
 */
package app.imagefx;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

public class StackBlur {
    // Blurs the bitmap with a horizontal and then a vertical stack blur pass.
    public static Bitmap stackBlur(Bitmap bitmap, int radius, boolean reuseBitmap, Bitmap.Config config) {
        Bitmap copy;
        // With reuseBitmap the input itself is modified and returned; otherwise a mutable copy in
        // config is blurred and the input is left as it was.
        if (reuseBitmap) {
            copy = bitmap;
        } else {
            copy = bitmap.copy(config, true);
        }
        // Returns null for a radius below 1, after any copy has already been made.
        if (radius < 1) {
            return null;
        }
        int width = copy.getWidth();
        int height = copy.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMax = width - 1;
        int heightMax = height - 1;
        int diameter = radius + radius;
        int div = diameter + 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        // Clamped sample positions for each column or row. They are filled only during the first
        // row or column of each pass and reused for the rest.
        int[] edgeOffsets = new int[Math.max(width, height)];
        int divSum = (diameter + 2) >> 1;
        // The weights sum to (radius+1)^2, which equals divSum squared, so this table turns a
        // weighted sum into an average by lookup. Example: radius 1 gives weights 1, 2, 1, divSum
        // 2 and 1024 entries, and a sum of 1020 maps to 255.
        int[] divTable = new int[((divSum * divSum) * 256)];
        for (int index = 0; index < divTable.length; index++) {
            divTable[index] = index / (divSum * divSum);
        }
        // A circular buffer of the div samples in the window, holding one RGB triple each.
        int[][] stack = (int[][]) Array.newInstance(int.class, new int[]{div, 3});
        int radiusPlusOne = radius + 1;
        int rowOffset = 0;
        int rowIndex = 0;
        for (int y = 0; y < height; y++) {
            int outBlue = 0;
            int index = rowIndex;
            int outGreen = 0;
            int outRed = 0;
            int inBlue = 0;
            int inGreen = 0;
            int inRed = 0;
            int blueSum = 0;
            int greenSum = 0;
            int redSum = 0;
            // Seeds the window for the row. Samples left of the edge repeat the first pixel, and
            // samples past the right edge clamp to the last one. The center and left samples count
            // as outgoing and the right ones as incoming.
            for (int i = -radius; i <= radius; i++) {
                int pixel = pixels[index + Math.min(widthMax, Math.max(i, 0))];
                int[] entry = stack[i + radius];
                entry[0] = (16711680 & pixel) >> 16;
                entry[1] = (65280 & pixel) >> 8;
                entry[2] = pixel & 255;
                int weight = radiusPlusOne - Math.abs(i);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += weight * entry[2];
                if (i > 0) {
                    inRed += entry[0];
                    inGreen += entry[1];
                    inBlue += entry[2];
                } else {
                    outRed += entry[0];
                    outGreen += entry[1];
                    outBlue += entry[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                // The average for this pixel is stored before the window moves.
                reds[index] = divTable[redSum];
                greens[index] = divTable[greenSum];
                blues[index] = divTable[blueSum];
                // Sliding step: subtract the outgoing half, then replace the oldest stack entry
                // with the pixel radius+1 to the right (clamped). Next add the incoming half,
                // advance the stack pointer, and move the new center sample from incoming to
                // outgoing.
                int reducedRedSum = redSum - outRed;
                int reducedGreenSum = greenSum - outGreen;
                int reducedBlueSum = blueSum - outBlue;
                int[] entry = stack[((stackPointer - radius) + div) % div];
                int reducedOutRed = outRed - entry[0];
                int reducedOutGreen = outGreen - entry[1];
                int reducedOutBlue = outBlue - entry[2];
                if (y == 0) {
                    edgeOffsets[x] = Math.min(x + radius + 1, widthMax);
                }
                // rowOffset is the start of the current row, so this reads that row's clamped
                // right-edge sample.
                int pixel = pixels[rowOffset + edgeOffsets[x]];
                int red = (pixel & 16711680) >> 16;
                entry[0] = red;
                int green = (pixel & 65280) >> 8;
                entry[1] = green;
                int blue = pixel & 255;
                entry[2] = blue;
                int addedInRed = inRed + red;
                int addedInGreen = inGreen + green;
                inBlue += blue;
                redSum = reducedRedSum + addedInRed;
                greenSum = reducedGreenSum + addedInGreen;
                blueSum = reducedBlueSum + inBlue;
                stackPointer = (stackPointer + 1) % div;
                int[] nextEntry = stack[stackPointer % div];
                outRed = reducedOutRed + nextEntry[0];
                outGreen = reducedOutGreen + nextEntry[1];
                outBlue = reducedOutBlue + nextEntry[2];
                inRed = addedInRed - nextEntry[0];
                inGreen = addedInGreen - nextEntry[1];
                inBlue -= nextEntry[2];
                index++;
            }
            rowOffset += width;
            rowIndex = index;
        }
        for (int x = 0; x < width; x++) {
            int outBlue = 0;
            int outGreen = 0;
            int outRed = 0;
            int inBlue = 0;
            int inGreen = 0;
            int inRed = 0;
            int blueSum = 0;
            int greenSum = 0;
            int redSum = 0;
            int i = -radius;
            // The offset starts negative; Math.max(0, offset) clamps those rows to the top row.
            int offset = i * width;
            while (i <= radius) {
                int[] entry = stack[i + radius];
                entry[0] = reds[Math.max(0, offset) + x];
                entry[1] = greens[Math.max(0, offset) + x];
                entry[2] = blues[Math.max(0, offset) + x];
                int weight = radiusPlusOne - Math.abs(i);
                redSum += reds[Math.max(0, offset) + x] * weight;
                greenSum += greens[Math.max(0, offset) + x] * weight;
                blueSum += blues[Math.max(0, offset) + x] * weight;
                if (i > 0) {
                    inRed += entry[0];
                    inGreen += entry[1];
                    inBlue += entry[2];
                } else {
                    outRed += entry[0];
                    outGreen += entry[1];
                    outBlue += entry[2];
                }
                // For short images the offset stops growing at the last row, so the rest of the
                // window repeats that row.
                if (i < heightMax) {
                    offset += width;
                }
                i++;
            }
            int index = x;
            int stackPointer = radius;
            for (int y = 0; y < height; y++) {
                // The mask keeps the original alpha byte, and only the three color channels are
                // replaced.
                pixels[index] = (pixels[index] & -16777216) | (divTable[redSum] << 16) | (divTable[greenSum] << 8) | divTable[blueSum];
                int reducedRedSum = redSum - outRed;
                int reducedGreenSum = greenSum - outGreen;
                int reducedBlueSum = blueSum - outBlue;
                int[] entry = stack[((stackPointer - radius) + div) % div];
                int reducedOutRed = outRed - entry[0];
                int reducedOutGreen = outGreen - entry[1];
                int reducedOutBlue = outBlue - entry[2];
                if (x == 0) {
                    // The row offset is stored already multiplied by width, so position below
                    // indexes the channel arrays directly.
                    edgeOffsets[y] = Math.min(y + radius + 1, heightMax) * width;
                }
                int position = x + edgeOffsets[y];
                int red = reds[position];
                entry[0] = red;
                int green = greens[position];
                entry[1] = green;
                int blue = blues[position];
                entry[2] = blue;
                int addedInRed = inRed + red;
                int addedInGreen = inGreen + green;
                inBlue += blue;
                redSum = reducedRedSum + addedInRed;
                greenSum = reducedGreenSum + addedInGreen;
                blueSum = reducedBlueSum + inBlue;
                stackPointer = (stackPointer + 1) % div;
                int[] nextEntry = stack[stackPointer];
                outRed = reducedOutRed + nextEntry[0];
                outGreen = reducedOutGreen + nextEntry[1];
                outBlue = reducedOutBlue + nextEntry[2];
                inRed = addedInRed - nextEntry[0];
                inGreen = addedInGreen - nextEntry[1];
                inBlue -= nextEntry[2];
                index += width;
            }
        }
        // Writes the fully blurred pixels back into whichever bitmap was blurred, either the input
        // or its copy.
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }
}
