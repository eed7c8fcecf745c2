/*
 * initView picks the mode from the intent, applies the uri mode's ratio and padding, and loads the
 * image. The rotate, size and done buttons act on the CropImageView, and done starts an
 * asynchronous save. The save comes back through onCropImageComplete, which either shows an error
 * and stays open or sets the result and finishes.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.crop.Crop;
import com.prisario.photoeditor.view.crop.CropImageView;
import com.task.notes.R;

import java.io.File;

import app.common.AppStorage;
import app.crop.task.ImageCropTask;
import net.calrorex.notes.activity.base.BaseActivity;
import ui.dialog3.CropSizeDialog;
import utils.StatusBarHelper;
import utils.ToastUtils;

/**
 * The crop screen. Opened on an image path, it answers CROP_PATH (the source) and CROP_OUT_PATH
 * (a new image file). Opened through ImageCropper on a uri, it writes to the given output uri,
 * within the given maximum size and at the given aspect ratio, and answers that uri.
 */
public class CropActivity extends BaseActivity implements View.OnClickListener, CropImageView.OnCropImageCompleteListener {

    public static final String EXTRA_CROP_PATH = "CROP_PATH";
    public static final String EXTRA_CROP_OUT_PATH = "CROP_OUT_PATH";

    private CropImageView cropImageView;
    private String sourcePath;
    private Uri outputUri;
    /**
     * Both stay 0 in path mode and when the caller gave no maximum size.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * A size picked in the size dialog. While both are positive, done saves at exactly this size
     * instead of within the maximum. A rotation resets them to 0.
     */
    private int requestedWidth;
    private int requestedHeight;

    public static void open(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra(EXTRA_CROP_PATH, path);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, String path, int requestCode) {
        open(activity, path, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarHelper.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(R.string.p_crop);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        cropImageView = findViewById(R.id.crop_image_view);
        cropImageView.setOnCropImageCompleteListener(this);
        findViewById(R.id.crop_rotate).setOnClickListener(this);
        findViewById(R.id.crop_size).setOnClickListener(this);
        findViewById(R.id.crop_done).setOnClickListener(this);

        Intent intent = getIntent();
        Uri source;
        // The path extra takes precedence; when it is present, the uri extras are never read.
        sourcePath = intent.getStringExtra(EXTRA_CROP_PATH);
        if (sourcePath != null) {
            source = Uri.fromFile(new File(sourcePath));
        } else {
            source = intent.getParcelableExtra(Crop.EXTRA_INPUT_URI);
            outputUri = intent.getParcelableExtra(Crop.EXTRA_OUTPUT_URI);
            maxWidth = intent.getIntExtra(Crop.EXTRA_MAX_SIZE_X, 0);
            maxHeight = intent.getIntExtra(Crop.EXTRA_MAX_SIZE_Y, 0);
            float ratioX = intent.getFloatExtra(Crop.EXTRA_ASPECT_RATIO_X, 0f);
            float ratioY = intent.getFloatExtra(Crop.EXTRA_ASPECT_RATIO_Y, 0f);
            // A missing extra reads as 0 and leaves the ratio free. For example, 1.5 by 1 becomes
            // 1500 by 1000.
            if (ratioX > 0 && ratioY > 0) {
                // The crop view takes whole numbers, so the ratio is kept to three decimals.
                cropImageView.setAspectRatio(Math.round(ratioX * 1000), Math.round(ratioY * 1000));
            }
            View bottom = findViewById(R.id.crop_bottom_layout);
            // Extends the existing bottom padding by the given height, or by 0 without the extra.
            bottom.setPadding(bottom.getPaddingLeft(), bottom.getPaddingTop(), bottom.getPaddingRight(),
                    bottom.getPaddingBottom() + intent.getIntExtra(Crop.EXTRA_NAVIGATION_BAR_HEIGHT, 0));
        }
        // Neither a path nor an input uri was given, so the screen closes before loading anything.
        if (source == null) {
            finish();
            return;
        }
        cropImageView.setImageUriAsync(source);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.crop_rotate) {
            cropImageView.rotateImage(90);
            // Clearing the exact size makes the next save fall back to the maximum-size resize.
            requestedWidth = requestedHeight = 0;
        } else if (id == R.id.crop_size) {
            if (cropImageView.getImageWidth() == 0) {
                return;
            }
            CropSizeDialog dialog = new CropSizeDialog(this, cropImageView.getImageWidth(), cropImageView.getImageHeight(),
                    cropImageView.getCropWidth(), cropImageView.getCropHeight(), cropImageView);
            // The size is applied to the crop window and remembered, so crop saves at exactly that
            // size.
            dialog.setSizeListener((width, height) -> {
                cropImageView.setCropSize(width, height);
                requestedWidth = width;
                requestedHeight = height;
            });
            dialog.show();
        } else if (id == R.id.crop_done) {
            crop();
        }
    }

    private void crop() {
        // Done does nothing while the image width is still 0.
        if (cropImageView.getImageWidth() == 0) {
            return;
        }
        Uri target = outputUri;
        // Without an output uri, as always in path mode, the image goes to a new JPEG in the
        // images directory, named by the current time in milliseconds.
        if (target == null) {
            target = Uri.fromFile(new File(AppStorage.getImagesDir() + System.currentTimeMillis() + ".jpg"));
        }
        // Both values must be positive. A dialog pick of 800 by 600 saves exactly 800 by 600,
        // while after a rotation both are 0 and the caller's maximum applies with RESIZE_INSIDE.
        if (requestedWidth > 0 && requestedHeight > 0) {
            cropImageView.saveCroppedImageAsync(target, Bitmap.CompressFormat.JPEG, 90, requestedWidth, requestedHeight, CropImageView.ResizeOptions.RESIZE_EXACT);
        } else {
            cropImageView.saveCroppedImageAsync(target, Bitmap.CompressFormat.JPEG, 90, maxWidth, maxHeight, CropImageView.ResizeOptions.RESIZE_INSIDE);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, ImageCropTask.CropResult result) {
        // The screen stays open and no result is set.
        if (result.error != null || result.uri == null) {
            ToastUtils.show(this, R.string.p_load_error);
            return;
        }
        Intent data = new Intent();
        // The output uri is always returned. Path mode also gets the source path and the saved
        // file's path.
        data.putExtra(Crop.EXTRA_OUTPUT_URI, result.uri);
        if (sourcePath != null) {
            data.putExtra(EXTRA_CROP_PATH, sourcePath);
            data.putExtra(EXTRA_CROP_OUT_PATH, result.uri.getPath());
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
