/*
 * Builds a crop request as a bundle of extras. The factory stores the source and destination uris,
 * each with method adds its values and returns the same instance so calls chain, and start copies
 * everything into an intent for CropActivity. Calling a with method twice overwrites the earlier
 * values, since the keys are fixed.
 */
package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.prisario.photoeditor.activity.CropActivity;

/**
 * Starts the crop screen on a source image; the result carries {@link Crop#getOutput}.
 */
public class ImageCropper {

    private final Bundle extras = new Bundle();

    public static class Options {
        private final Bundle extras = new Bundle();

        /**
         * Space kept free below the screen's bottom bar.
         */
        public void setNavigationBarHeight(int height) {
            extras.putInt(Crop.EXTRA_NAVIGATION_BAR_HEIGHT, height);
        }
    }

    private ImageCropper(Uri source, Uri destination) {
        extras.putParcelable(Crop.EXTRA_INPUT_URI, source);
        extras.putParcelable(Crop.EXTRA_OUTPUT_URI, destination);
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    public ImageCropper withAspectRatio(float x, float y) {
        extras.putFloat(Crop.EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(Crop.EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public ImageCropper withMaxResultSize(int width, int height) {
        extras.putInt(Crop.EXTRA_MAX_SIZE_X, width);
        extras.putInt(Crop.EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public ImageCropper withOptions(Options options) {
        // Adds every key from the options bundle, replacing any same-named key already set here.
        extras.putAll(options.extras);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }
}
