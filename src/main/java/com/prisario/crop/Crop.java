/*
 * Holds the intent extra keys shared by ImageCropper, which writes the request, and CropActivity,
 * which reads it and writes the result under the same output key.
 */
package com.prisario.crop;

import android.content.Intent;
import android.net.Uri;

/**
 * Extras of a crop request and its result.
 */
public class Crop {

    public static final String EXTRA_INPUT_URI = "crop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "crop.OutputUri";
    public static final String EXTRA_ASPECT_RATIO_X = "crop.AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "crop.AspectRatioY";
    public static final String EXTRA_MAX_SIZE_X = "crop.MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = "crop.MaxSizeY";
    public static final String EXTRA_NAVIGATION_BAR_HEIGHT = "crop.NavigationBarHeight";

    /**
     * The cropped image of a successful result.
     */
    public static Uri getOutput(Intent result) {
        // Returns null when the intent carries no such extra.
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
