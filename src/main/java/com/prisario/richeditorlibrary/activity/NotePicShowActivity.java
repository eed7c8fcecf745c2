/*
 * Shows a note's images full-screen in a swipeable pager, starting at the index passed to start,
 * with a page counter and crop, doodle, delete, save and share actions for the current page.
 * imageEntities is the list every part reads: the pager adapter, the title, the menu actions and
 * the results of the crop and doodle screens. Crop (request 71001) and doodle (request 71002)
 * results replace the matching entry in place and post an ImagePair on the EventBus. Deletions
 * post a StringHolder with the image path and close the screen once no images remain. The adapter
 * compares path and timestamp to decide whether a page must be rebound.
 */
package com.prisario.richeditorlibrary.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.common.AppStorage;
import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.EventBus;
import app.common.ImageSaver;
import app.common.IoUtils;
import app.common.ShareUtil;
import dialog.DialogUtils;
import app.events.ImagePair;
import app.events.StringHolder;
import image.ImageLoader;
import pager.RecyclingPagerAdapter;
import pager.RecyclingPagerAdapter.PageHolder;

import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.richeditorlibrary.editor.entity.ImageEntity;
import com.prisario.richeditorlibrary.view.PinchImageView;
import com.lb.library.AndroidUtil;
import com.task.notes.R;

import app.common.ClickThrottle;
import app.common.CollectionUtils;
import utils.StatusBarHelper;
import utils.StringUtils;
import utils.ToastUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

public class NotePicShowActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private LinearLayout titleLayout;
    private ViewPager viewPager;
    private TextView titleText;
    private View cropButton;
    private View doodleButton;
    private PicPagerAdapter pagerAdapter;
    private List<ImageEntity> imageEntities;

    /**
     * The list and start index travel as intent extras read in initView.
     */
    public static void start(Activity activity, ArrayList<ImageEntity> list, int selectPosition) {
        Intent intent = new Intent(activity, NotePicShowActivity.class);
        intent.putParcelableArrayListExtra("KEY_PATH_LIST", list);
        intent.putExtra("KEY_SELECT_INDEX", selectPosition);
        activity.startActivity(intent);
    }

    @Override
    protected boolean shouldApplyTheme() {
        return false;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Intent intent = getIntent();
        int selectPosition = 0;
        if (intent != null) {
            // A missing list becomes an empty one below, so later size checks and bounds tests
            // work without null checks.
            imageEntities = intent.getParcelableArrayListExtra("KEY_PATH_LIST");
            selectPosition = intent.getIntExtra("KEY_SELECT_INDEX", 0);
        }
        if (imageEntities == null) {
            imageEntities = new ArrayList<>();
        }

        StatusBarHelper.applyStatusBarPadding(findViewById(R.id.action_bar_margin_top));

        titleLayout = findViewById(R.id.title_layout);
        View back = titleLayout.findViewById(R.id.back);
        back.setOnClickListener(this);
        titleText = titleLayout.findViewById(R.id.title);
        cropButton = findViewById(R.id.image_crop);
        doodleButton = findViewById(R.id.doodle_edit);
        // Both edit buttons start hidden; updateTitleAndButtons shows exactly one once a valid
        // page is known.
        cropButton.setVisibility(View.GONE);
        doodleButton.setVisibility(View.GONE);
        cropButton.setOnClickListener(this);
        doodleButton.setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        viewPager = findViewById(R.id.note_pic_viewpager);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new PicPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectPosition);
        // Reads the pager's current item back rather than using the raw extra, so the title
        // matches the page the pager actually shows.
        updateTitleAndButtons(viewPager.getCurrentItem());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_note_pic_show;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop screen returns source and output paths; replaceEntity finds the page by equals
        // against an entity built from the source path. The page is never deleted on this path.
        if (requestCode == 71001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String src = data.getStringExtra("CROP_PATH");
                String result = data.getStringExtra("CROP_OUT_PATH");
                if (!StringUtils.isEmpty(src) && !StringUtils.isEmpty(result)) {
                    replaceEntity(new ImageEntity(src), new ImageEntity(result), false);
                }
            }
        } else if (requestCode == 71002 && resultCode == RESULT_OK && data != null) {
            // The doodle screen returns entities, not paths, and may ask for the image to be
            // deleted through the "delete" flag.
            ImageEntity src = data.getParcelableExtra("doodle_src");
            ImageEntity result = data.getParcelableExtra("doodle_data");
            replaceEntity(src, result, data.getBooleanExtra("delete", false));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            AndroidUtil.end(this);
        } else if (id == R.id.image_crop || id == R.id.save || id == R.id.delete || id == R.id.share || id == R.id.doodle_edit) {
            int position = viewPager.getCurrentItem();
            // Guards against an empty list, where the current item is still 0 but there is no
            // entity to act on.
            if (position >= 0 && position < imageEntities.size()) {
                handleMenuAction(v, imageEntities.get(position), position);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTitleAndButtons(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void handleMenuAction(View button, final ImageEntity imageEntity, final int position) {
        switch (button.getId()) {
            case R.id.image_crop:
                // The result comes back in onActivityResult under the same request code.
                CropActivity.start(this, imageEntity.path, 71001);
                break;
            case R.id.share:
                ShareUtil.shareImage(this, imageEntity.path);
                break;
            case R.id.save:
                // ClickThrottle gates repeated taps so one press starts at most one save.
                if (ClickThrottle.allow()) {
                    // A timestamped name keeps each save distinct. The folder field receives the
                    // public file path for that name plus ".jpg", while the file name field
                    // receives the name without extension.
                    String folder = "QuickNotes_save_" + AppUtils.createTimestampName();
                    String fileName = AppStorage.getQuickNotesPublicFile(folder + ".jpg");
                    ImageSaver.SaveRequest request = new ImageSaver.SaveRequest();
                    request.setFolder(fileName);
                    request.setFileName(folder);
                    request.setMimeType("image/jpeg");
                    ImageSaver.getInstance().saveIfIdle(this, request, new ImageSaver.Callback() {
                        @Override
                        public void writeTo(OutputStream outputStream) throws IOException {
                            // Copies the source file's bytes as they are, so the saved image is
                            // the same file, not a re-encoding.
                            IoUtils.copyFileToStream(imageEntity.path, outputStream);
                        }

                        @Override
                        public void onSuccess(ImageSaver.SaveRequest saveRequest, Uri uri) {
                            ToastUtils.show(NotePicShowActivity.this, R.string.save_image);
                        }

                        @Override
                        public void onError(ImageSaver.SaveRequest saveRequest, Exception e) {
                            ToastUtils.show(NotePicShowActivity.this, R.string.failed);
                        }
                    });
                }
                break;
            case R.id.delete:
                confirmDelete(imageEntity, position);
                break;
            case R.id.doodle_edit:
                DoodleActivity.start(this, imageEntity, 71002);
                break;
            default:
                break;
        }
    }

    /**
     * Deletion waits for the dialog's positive button. The position is captured when the dialog
     * opens and is used as-is when the user confirms.
     */
    private void confirmDelete(final ImageEntity selectEntity, final int position) {
        DialogUtils.DialogBuilder builder = DialogHelper.createDefaultTipBuilder(this);
        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.dialog_delete_picture_msg);
        builder.positiveText = getString(R.string.delete);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            DialogUtils.dismiss(NotePicShowActivity.this, builder);
            deleteEntity(position, selectEntity);
        };
        DialogUtils.show(this, builder);
    }

    /**
     * The path is posted before the list changes, so listeners get it even when this was the last
     * image. If no images remain the screen closes; otherwise the pager and the title are
     * refreshed from the pager's current item.
     */
    private void deleteEntity(int index, ImageEntity imageEntity) {
        EventBus.getInstance().post(new StringHolder(imageEntity.path));
        imageEntities.remove(index);
        if (!imageEntities.isEmpty()) {
            pagerAdapter.notifyDataSetChanged();
            updateTitleAndButtons(viewPager.getCurrentItem());
        } else {
            AndroidUtil.end(this);
        }
    }

    /**
     * Does nothing for a null entity, an empty list or a source not found by equals. Only the
     * first matching entry is replaced.
     */
    private void replaceEntity(ImageEntity src, ImageEntity result, boolean isDelete) {
        if (src == null || result == null || CollectionUtils.sizeOf(imageEntities) <= 0) {
            return;
        }

        int index = -1;
        for (int i = 0; i < imageEntities.size(); i++) {
            if (src.equals(imageEntities.get(i))) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            if (isDelete) {
                deleteEntity(index, src);
                return;
            }
            // Swapped at the same index so the page position stays put; isItemChanged then sees
            // the new path or timestamp and the page is rebound.
            imageEntities.remove(index);
            imageEntities.add(index, result);
            pagerAdapter.notifyDataSetChanged();
            EventBus.getInstance().post(new ImagePair(src, result));
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateTitleAndButtons(int position) {
        if (!imageEntities.isEmpty()) {
            // 1-based counter, for example position 0 of four images shows "1/4".
            titleText.setText((position + 1) + "/" + imageEntities.size());
        } else {
            titleText.setText("0/0");
        }
        // For an invalid position the buttons keep their previous visibility.
        if (CollectionUtils.isValidIndex(imageEntities, position)) {
            // Doodles are edited in the doodle screen instead of being cropped
            if (imageEntities.get(position).isDoodle()) {
                cropButton.setVisibility(View.GONE);
                doodleButton.setVisibility(View.VISIBLE);
            } else {
                cropButton.setVisibility(View.VISIBLE);
                doodleButton.setVisibility(View.GONE);
            }
        }
    }

    private class PicPagerAdapter extends RecyclingPagerAdapter {
        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public boolean isItemChanged(PageHolder pageHolder) {
            ImageEntity imageEntity = imageEntities.get(pageHolder.getPosition());
            ImageEntity pagerEntity = ((PicViewHolder) pageHolder).entity;
            return imageEntity.timestamp != pagerEntity.timestamp || !StringUtils.isEqual(imageEntity.path, pagerEntity.path);
        }

        @Override
        public void bindItem(PageHolder pageHolder) {
            ((PicViewHolder) pageHolder).bindEntity(imageEntities.get(pageHolder.getPosition()));
        }

        @Override
        public PageHolder createItem(ViewGroup viewGroup, int position) {
            return new PicViewHolder(inflater.inflate(R.layout.activity_note_pic_show_item, viewGroup, false));
        }

        @Override
        public int getCount() {
            return CollectionUtils.sizeOf(imageEntities);
        }
    }

    private class PicViewHolder extends PageHolder {

        private PinchImageView pinchImage;
        public ImageEntity entity;

        public PicViewHolder(View pageItem) {
            super(pageItem);
            pinchImage = pageItem.findViewById(R.id.note_pic_show);
        }

        public void bindEntity(ImageEntity e) {
            entity = e;
            // The pinch view is reset before the new image loads.
            pinchImage.reset();
            ImageLoader.loadEntity(NotePicShowActivity.this, pinchImage, e);
        }
    }
}
