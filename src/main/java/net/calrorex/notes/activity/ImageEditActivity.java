/*
 * Lets the user adjust the opacity and blur of a picture, crop it, and save the result, which is
 * returned to the fragment that opened the screen. initView picks the working URI, configures both
 * seek bars and loads the bitmap asynchronously. Opacity is applied directly as image alpha. Blur
 * is run as a BitmapEffectTask on a PriorityThreadPool, which reads currentBitmap and reports back
 * through onBitmapProcessed. A crop result becomes the new working image. Saving writes the faded
 * view out, sets the result URI and finishes. Slider values and the working URI survive recreation
 * through the saved instance state.
 */
package net.calrorex.notes.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prisario.music.view.SeekBar;
import com.prisario.richeditorlibrary.view.MessageProgressBar;
import com.task.notes.R;

import util.DrawableUtils;
import utils.DensityUtils;
import utils.StatusBarHelper;
import utils.ToastUtils;

import app.common.BitmapUtils;
import app.prefs.store.ImageUtils;
import app.notes.list.NotePreviewFragment;
import app.event.Theme;
import app.event.ThemeManager;
import app.executor.PriorityThreadPool;

import net.calrorex.notes.activity.base.BaseActivity;

public class ImageEditActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private Uri sourceUri, workUri;   // 原始图片、修改后图片的Uri
    private ImageView imageView;
    private MessageProgressBar progressBar;
    private TextView opacityText, ambiguityText;
    private SeekBar opacitySeekBar, blurSeekBar;

    /**
     * Unblurred base image, read by BitmapEffectTask from its pool thread; each blur pass starts
     * from this bitmap, not from the last blurred output.
     */
    Bitmap currentBitmap;

    /**
     * Created on the first blur request and reused after that.
     */
    private PriorityThreadPool bitmapTask;

    private void applyOpacity(int progress) {
        // Takes the raw opacity progress, which runs from 0 to 255 because of setMax(255).
        imageView.setImageAlpha(progress);
    }

    private void applyBlur(int progress) {
        // Does nothing until a bitmap has loaded. Each call queues a new task at priority 0 with
        // the raw blur value (0 to 50).
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            if (bitmapTask == null) {
                bitmapTask = new PriorityThreadPool();
            }
            bitmapTask.execute(new BitmapEffectTask(this, 0, progress));
        }
    }

    private void loadImage(Uri uri) {
        progressBar.setVisibility(View.VISIBLE);
        ImageUtils.loadBitmapAsync(this, uri, (bitmap) -> {
            progressBar.setVisibility(View.GONE);
            // The bitmap is ignored when the activity is already destroyed, so views are not
            // touched after teardown.
            if (bitmap != null && !bitmap.isRecycled() && !isDestroyed()) {
                currentBitmap = bitmap;
                imageView.setImageBitmap(currentBitmap);
                // Reapplies the current slider values, so restored or cropped images show the
                // chosen effects immediately.
                applyOpacity(opacitySeekBar.getProgress());
                applyBlur(blurSeekBar.getProgress());
            }
        });
    }

    /**
     * Runs on the UI thread from BitmapEffectTask.
     */
    final void onBitmapProcessed(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Drawable drawable = imageView.getDrawable();
            Bitmap oldBitmap = null;
            if (drawable instanceof BitmapDrawable) {
                oldBitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            imageView.setImageBitmap(bitmap);
            // The earlier bitmap is recycled only when it is neither the unblurred base, which
            // later blur passes still need, nor the bitmap just set.
            if (oldBitmap != currentBitmap && oldBitmap != bitmap) {
                BitmapUtils.recycleBitmap(oldBitmap);
            }
        }
    }

    /**
     * The intent is started through the fragment, so onActivityResult is delivered to that
     * fragment.
     */
    public static void start(Activity activity, Fragment fragment, long noteId, Uri src, int requestCode) {
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.putExtra("noteId", noteId);
        intent.putExtra("SRC_PICTURE_URI", src);
        fragment.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected boolean useThemeBackground() {
        return false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Converts the progress to a percentage of the bar's maximum, e.g. opacity 128 of 255
        // gives 12800 / 255 = 50.19, shown as 50%, and blur 25 of 50 shows 50%.
        int intProgress = (int) (((progress * 100f) / seekBar.getMax()));
        if (seekBar == opacitySeekBar) {
            // Only user drags apply effects; when progress is set from code, only the label text
            // is updated, and callers apply the effects themselves.
            if (fromUser) {
                applyOpacity(progress);
            }
            opacityText.setText(intProgress + "%");
        } else if (seekBar == blurSeekBar) {
            if (fromUser) {
                applyBlur(progress);
            }
            ambiguityText.setText(intProgress + "%");
        }
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            sourceUri = intent.getParcelableExtra("SRC_PICTURE_URI");
        }
        if (savedInstanceState != null) {
            // A working URI saved before recreation wins over the source, so a crop made earlier
            // is not lost.
            workUri = savedInstanceState.getParcelable("WORK_PICTURE_URI");
        }
        if (workUri == null) {
            workUri = sourceUri;
        }

        StatusBarHelper.adjustSpace(findViewById(R.id.status_bar_space));
        root.findViewById(R.id.crop_image_close).setOnClickListener(this);
        root.findViewById(R.id.crop_image_restore).setOnClickListener(this);
        root.findViewById(R.id.crop_image_crop).setOnClickListener(this);
        root.findViewById(R.id.crop_image_save).setOnClickListener(this);
        imageView = root.findViewById(R.id.main_bg);
        progressBar = root.findViewById(R.id.loadProgress);
        View extraLayout = root.findViewById(R.id.crop_extra_layout);
        opacityText = extraLayout.findViewById(R.id.opacity_text);
        ambiguityText = extraLayout.findViewById(R.id.ambiguity_text);
        opacitySeekBar = extraLayout.findViewById(R.id.opacity_seekbar);
        blurSeekBar = extraLayout.findViewById(R.id.ambiguity_seekbar);
        Theme theme = ThemeManager.getInstance().getTheme();
        progressBar.setProgressColor(theme.getLinkColor());
        opacitySeekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x1affffff, theme.getLinkColor(), DensityUtils.dpToPx(this, 2)));
        blurSeekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x1affffff, theme.getLinkColor(), DensityUtils.dpToPx(this, 2)));
        opacitySeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setMax(255);
        blurSeekBar.setMax(50);
        // On a fresh start the sliders are set to full opacity and no blur, and the note preview
        // fragment is added. On recreation the fragment manager restores that fragment and the
        // saved slider values are used instead.
        if (savedInstanceState == null) {
            opacitySeekBar.setProgress(255);
            blurSeekBar.setProgress(0);
            // noteId falls back to 0 when there is no intent.
            long noteId = intent != null ? intent.getLongExtra("noteId", 0L) : 0L;
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, NotePreviewFragment.newInstance(noteId), NotePreviewFragment.class.getSimpleName()).commitAllowingStateLoss();
        } else {
            int alpha = savedInstanceState.getInt("alpha", 0);
            int blur = savedInstanceState.getInt("blur", 0);
            this.opacitySeekBar.setProgress(alpha);
            this.blurSeekBar.setProgress(blur);
        }
        loadImage(workUri);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 166 is the request code passed to ImageUtils.startCrop in onClick.
        if (requestCode == 166) {
            if (resultCode == Activity.RESULT_OK) {
                Uri result = data != null ? com.prisario.crop.Crop.getOutput(data) : null;
                if (result != null) {
                    // Stored so the cropped image is kept across recreation by
                    // onSaveInstanceState.
                    workUri = result;
                    loadImage(result);
                } else {
                    ToastUtils.show(this, R.string.toast_no_image);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_image_close:
                onBackPressed();
                break;
            case R.id.crop_image_restore:
                // Resets both sliders and then applies the effects explicitly, because progress
                // changes made from code do not apply them.
                opacitySeekBar.setProgress(255);
                blurSeekBar.setProgress(0);
                applyOpacity(opacitySeekBar.getProgress());
                applyBlur(blurSeekBar.getProgress());
                break;
            case R.id.crop_image_crop:
                if (sourceUri != null) {
                    // Cropping always starts from the original sourceUri, not the current working
                    // image.
                    ImageUtils.startCrop(this, sourceUri, 166);
                }
                break;
            case R.id.crop_image_save:
                progressBar.setVisibility(View.VISIBLE);
                // The activity finishes whether or not a URI came back; with no URI no result is
                // set.
                ImageUtils.saveFadedViewImage(imageView, opacitySeekBar.getProgress(), (uri -> {
                    progressBar.setVisibility(View.GONE);
                    if (uri != null) {
                        Intent result = new Intent();
                        result.putExtra("EXTRA_DATA", uri);
                        setResult(Activity.RESULT_OK, result);
                    }
                    finish();
                }));
                break;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.opacitySeekBar != null) {
            outState.putInt("alpha", this.opacitySeekBar.getProgress());
        }
        if (this.blurSeekBar != null) {
            outState.putInt("blur", this.blurSeekBar.getProgress());
        }
        // The keys written here match the ones initView reads.
        outState.putParcelable("WORK_PICTURE_URI", workUri);
    }

}
