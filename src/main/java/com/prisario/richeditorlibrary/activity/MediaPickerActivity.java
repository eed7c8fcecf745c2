/*
 * Shows the device's photos or videos in a grid so the caller can pick one item, or up to nine. On
 * API 33 and later, start hands off to an external GET_CONTENT or PICK_IMAGES picker instead of
 * opening this screen. initView reads the type and mode extras, builds the grid and starts
 * loadData(Object), whose [media, folders] array reaches onDataLoaded; that method fills allMedia
 * and allFolders and hides the loading bar. The folder popup calls selectFolder to filter allMedia
 * into the adapter. The view holders' clicks edit selectedMedia, whose order sets the badge
 * numbers, and finish with the chosen paths.
 */
package com.prisario.richeditorlibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.FileSizeFormatter;
import app.common.MediaQuery;
import app.decoration2.GridSpacingItemDecoration;
import image.ImageLoader;
import app.ads.AppLockManager;
import app.event.Theme;
import app.doodle.ui.EmptyView;
import app.doodle.ui.MediaFolderPopup;

import com.prisario.richeditorlibrary.entity.Media;
import com.prisario.richeditorlibrary.entity.MediaFolder;
import com.prisario.richeditorlibrary.view.MessageProgressBar;
import com.lb.library.AndroidUtil;
import com.task.notes.R;

import app.common.CollectionUtils;
import utils.DensityUtils;
import utils.ScreenUtils;
import utils.StatusBarHelper;
import utils.StringUtils;
import utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

public class MediaPickerActivity extends BaseActivity implements View.OnClickListener, MediaQuery.CancelSignal {
    /**
     * Caps selectedMedia in multi-select; it is also the max passed to the system photo picker.
     */
    private static final int MAX_SELECT_COUNT = 9;
    /**
     * 25 MiB, that is 26,214,400 bytes; exceedsSizeLimit checks it only when the picker's
     * mediaType is 2.
     */
    private static final long MAX_VIDEO_SIZE = 25L * 1024L * 1024L;

    private TextView titleView;
    private TextView selectText;
    private ImageView titleArrow;
    private MessageProgressBar loadingBar;
    private MediaFolderPopup folderPopup;

    private View selectTextLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private GridSpacingItemDecoration gridDecoration;

    private EmptyView emptyViewHelper;
    private MediaAdapter mediaAdapter;

    /**
     * Set before leaving the screen, so onDataLoaded drops late results and the running query
     * sees isExiting return true.
     */
    private boolean exiting;
    /**
     * 2 picks videos; any other value, including the default 1, is treated as images by the intent
     * builders.
     */
    private int mediaType = 1;

    private boolean multiSelect;

    private MediaFolder currentFolder;

    /**
     * After onDataLoaded the adapter holds this same list, since setData keeps the reference, so
     * sorting or clearing it changes what the "all" folder view shows.
     */
    private List<Media> allMedia = new ArrayList<>();
    private List<MediaFolder> allFolders = new ArrayList<>();
    /**
     * Order of selection; index i here becomes badge number i + 1 in refreshChangedItems.
     */
    private List<Media> selectedMedia = new ArrayList<>();
    /**
     * Items whose badge must be redrawn after one click, captured by MediaViewHolder.onClick
     * before refreshChangedItems runs.
     */
    private List<Media> changedMedia = new ArrayList<>();

    private static Intent createPickIntent(Context context, int mediaType, boolean multiSelect) {
        Intent intent = new Intent(context, MediaPickerActivity.class);
        intent.putExtra("KEY_MEDIA_TYPE", mediaType);
        intent.putExtra("KEY_MEDIA_MULTI_SELECTED", multiSelect);
        return intent;
    }

    /**
     * On API 33 and later the result comes from the external picker app rather than from
     * confirmSelection or returnSingleMedia, and a failure to launch only shows a toast; older
     * versions open this activity.
     */
    public static void start(Activity activity, int mediaType, boolean multiSelect, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                activity.startActivityForResult(createGetContentIntent(activity, mediaType, multiSelect), requestCode);
            } catch (Exception ignored) {
                ToastUtils.show(activity, R.string.failed);
            }
        } else {
            activity.startActivityForResult(createPickIntent(activity, mediaType, multiSelect), requestCode);
        }
    }

    /**
     * Same branching as the Activity overload, but the result is delivered to the fragment, and
     * the context is used for the package lookup and the toast.
     */
    public static void start(Context context, Fragment fragment, int mediaType, boolean multiSelect, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                fragment.startActivityForResult(createGetContentIntent(context, mediaType, multiSelect), requestCode);
            } catch (Exception ignored) {
                ToastUtils.show(context, R.string.failed);
            }
        } else {
            fragment.startActivityForResult(createPickIntent(context, mediaType, multiSelect), requestCode);
        }
    }

    private static Intent createGetContentIntent(Context context, int mediaType, boolean multiSelect) {
        // Clears the app lock manager's foreground flag each time the external-picker intent is
        // built.
        AppLockManager.getInstance().setInForeground(false);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mediaType == 2) {
            intent.setType("video/*");
        } else {
            intent.setType("image/*");
        }
        if (multiSelect) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // Fall back to the system photo picker when no app handles GET_CONTENT
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : createPickImagesIntent(mediaType, multiSelect);
    }

    /**
     * Used only when no activity resolves GET_CONTENT; without multiSelect no max extra is set, so
     * the system picker stays in single-item mode.
     */
    private static Intent createPickImagesIntent(int mediaType, boolean multiSelect) {
        Intent intent = new Intent("android.provider.action.PICK_IMAGES");
        if (mediaType == 2) {
            intent.setType("video/*");
        } else {
            intent.setType("image/*");
        }
        if (multiSelect) {
            intent.putExtra("android.provider.extra.PICK_IMAGES_MAX", MAX_SELECT_COUNT);
        }
        return intent;
    }

    /**
     * Shows the size-limit toast itself, so callers only return when it reports true. Example: a
     * 30 MB video in video mode is rejected, while any size passes in image mode.
     */
    private boolean exceedsSizeLimit(Media media) {
        if (mediaType == 2 && media.getSize() > MAX_VIDEO_SIZE) {
            ToastUtils.show(this, R.string.file_size_limit_tips);
            return true;
        }
        return false;
    }

    /**
     * Does nothing when nothing is selected. Otherwise it returns an ArrayList of data paths in
     * selection order under "KEY_MEDIA_DATA", the same key returnSingleMedia fills with a single
     * String, so the caller must read it by mode.
     */
    private void confirmSelection() {
        if (!selectedMedia.isEmpty()) {
            ArrayList<String> paths = new ArrayList<>();
            for (Media media : selectedMedia) {
                paths.add(media.getData());
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("KEY_MEDIA_DATA", paths);
            setResult(RESULT_OK, intent);
            AndroidUtil.end(this);
        }
    }

    private void returnSingleMedia(Media media) {
        Intent intent = new Intent();
        intent.putExtra("KEY_MEDIA_DATA", media.getData());
        setResult(RESULT_OK, intent);
        AndroidUtil.end(this);
    }

    /**
     * Renumbers every selected item 1..n, then redraws only the rows in changedMedia that are
     * present in the current folder's list; rows not shown there are skipped because indexOfMedia
     * returns -1.
     */
    private void refreshChangedItems() {
        if (!selectedMedia.isEmpty()) {
            for (int i = 0; i < selectedMedia.size(); i++) {
                selectedMedia.get(i).setPosition(i + 1);
            }
        }
        if (!changedMedia.isEmpty()) {
            for (Media media : changedMedia) {
                int index = mediaAdapter.indexOfMedia(media);
                if (index != -1) {
                    mediaAdapter.notifyItemChanged(index);
                }
            }
        }
    }

    private void updateSelectedCount() {
        selectText.setText(getString(R.string.file_selected, selectedMedia.size()));
    }

    /**
     * Called from the folder popup. Picking the folder already shown skips the rebuild and only
     * resets the title arrow.
     */
    public void selectFolder(MediaFolder folder) {
        if (!StringUtils.isEqual(currentFolder, folder)) {
            currentFolder = folder;
            titleView.setText(folder.getName());
            List<Media> list = new ArrayList<>();
            if (folder.isAllFolder()) {
                // The "all" folder gets a copy, so sorting it never reorders allMedia.
                list.addAll(allMedia);
            } else {
                for (Media media : allMedia) {
                    // Folders match media by id; media in no listed folder appear only under
                    // "all".
                    if (media.getFolderId() == folder.getId()) {
                        list.add(media);
                    }
                }
            }
            MediaQuery.sortMediaByDate(list);
            mediaAdapter.setData(list);
            emptyViewHelper.updateState(CollectionUtils.sizeOf(list) == 0);
            // Posted so the scroll runs after the adapter change has been laid out; otherwise the
            // grid could keep the previous folder's offset.
            recyclerView.post(() -> recyclerView.scrollToPosition(0));
        }
        titleArrow.setImageResource(R.drawable.vector_arrow_down_media);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras keep image mode and single selection.
            mediaType = intent.getIntExtra("KEY_MEDIA_TYPE", 1);
            multiSelect = intent.getBooleanExtra("KEY_MEDIA_MULTI_SELECTED", false);
        }

        // Starts on the "all" folder, which matches onDataLoaded showing every item of allMedia.
        currentFolder = MediaFolder.createAllFolder(this);

        StatusBarHelper.applyStatusBarPadding(findViewById(R.id.status_bar_space));
        findViewById(R.id.menu_back).setOnClickListener(this);

        View titleLayout = findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(this);

        titleView = findViewById(R.id.title);
        titleArrow = findViewById(R.id.title_arrow);
        titleView.setText(currentFolder.getName());

        selectTextLayout = findViewById(R.id.select_text_layout);
        selectText = findViewById(R.id.select_text);
        findViewById(R.id.confirm).setOnClickListener(this);

        // The count label and Confirm row appear only in multi-select; single mode returns on the
        // first accepted tap.
        selectTextLayout.setVisibility(multiSelect ? View.VISIBLE : View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        updateGridLayout(getResources().getConfiguration());
        mediaAdapter = new MediaAdapter();
        recyclerView.setAdapter(mediaAdapter);

        loadingBar = findViewById(R.id.loading);
        folderPopup = new MediaFolderPopup(this, (FrameLayout) findViewById(R.id.media_folder_layout));

        emptyViewHelper = new EmptyView(recyclerView, findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyImage(R.drawable.picture_list_empty);
        emptyViewHelper.setEmptyText(getString(R.string.no_photos_and_videos));
        // Shows the zero count before any selection.
        updateSelectedCount();

        // While this bar is visible, the folder popup and Confirm ignore clicks; onDataLoaded
        // hides it.
        loadingBar.setVisibility(View.VISIBLE);
        exiting = false;

        loadData();
    }

    /**
     * Also called on configuration changes. The decoration is removed first and re-added after the
     * span count is set, so the one shared instance is never attached twice.
     */
    public void updateGridLayout(Configuration configuration) {
        if (recyclerView != null) {
            if (gridDecoration != null) {
                recyclerView.removeItemDecoration(gridDecoration);
            }
            // 6 columns on large screens, otherwise 4.
            int spanCount = ScreenUtils.isLargeScreen(configuration) ? 6 : 4;
            if (gridLayoutManager == null) {
                gridLayoutManager = new GridLayoutManager(this, spanCount);
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                gridLayoutManager.setSpanCount(spanCount);
            }
            if (gridDecoration == null) {
                // 2 dp used for all three spacing arguments of the decoration.
                int spacing = DensityUtils.dp2px(this, 2.0F);
                gridDecoration = new GridSpacingItemDecoration(gridLayoutManager, spacing, spacing, spacing);
            }
            recyclerView.addItemDecoration(gridDecoration);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_picker;
    }

    @Override
    public boolean isCancelled() {
        // Polled by MediaQuery through the CancelSignal passed in loadData, so a query still
        // running when the user leaves can stop early.
        return exiting;
    }

    @Override
    public boolean applyTo(Theme theme, Object key, View view) {
        // Each recognised key paints its view and returns true so the base theme is not applied to
        // it; colours depend only on light or dark mode.
        if ("mediaFolderBg".equals(key)) {
            view.setBackgroundColor(theme.isLightMode() ? -167772161 : -182443483);
            return true;
        }
        if ("selectTextLayoutBg".equals(key)) {
            view.setBackgroundColor(theme.isLightMode() ? -394759 : -13158085);
            return true;
        }
        if ("loading".equals(key)) {
            if (view instanceof MessageProgressBar) {
                ((MessageProgressBar) view).setProgressColor(theme.getHintColor());
            }
            // Returns true even for a view that is not a MessageProgressBar, so super.applyTo is
            // still skipped for this key.
            return true;
        }
        return super.applyTo(theme, key, view);
    }

    @Override
    protected Object loadData(Object extra) {
        // Passing this as the cancel signal ties the query to isCancelled.
        List<Media> media = MediaQuery.queryMedia(this, mediaType, this);
        // Packed as [media, folders]; onDataLoaded unpacks by these indexes.
        return new Object[]{media, MediaQuery.buildFolders(this, media)};
    }

    @Override
    protected void onDataLoaded(Object extra, Object data) {
        // Results arriving after the user left are ignored
        if (exiting) {
            return;
        }
        // The cast relies on loadData(Object) always returning a two-element Object[].
        Object[] result = (Object[]) data;
        List<Media> media = (List<Media>) result[0];
        List<MediaFolder> folders = (List<MediaFolder>) result[1];
        // Cleared before refilling, so a repeated load replaces rather than appends. A null list
        // from the query leaves the screen empty and shows the empty view.
        allMedia.clear();
        allFolders.clear();
        if (media != null) {
            allMedia.addAll(media);
        }
        if (folders != null) {
            allFolders.addAll(folders);
        }
        MediaQuery.sortMediaByDate(allMedia);
        // Passes allMedia itself, matching the "all" folder set in initView, so currentFolder and
        // the grid agree until selectFolder changes both.
        mediaAdapter.setData(allMedia);
        emptyViewHelper.updateState(CollectionUtils.sizeOf(allMedia) == 0);
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes an open folder popup; the next one leaves the screen with
        // no result set.
        if (folderPopup.isShowing()) {
            titleArrow.setImageResource(R.drawable.vector_arrow_down_media);
            folderPopup.hide();
        } else {
            // Set before leaving so onDataLoaded and isCancelled see it.
            exiting = true;
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_back) {
            // Same exit path as the system back button, but it never closes the popup first.
            exiting = true;
            super.onBackPressed();
        } else if (id == R.id.title_layout) {
            // Ignored while loading because allFolders is still empty until onDataLoaded fills
            // it.
            if (loadingBar.getVisibility() != View.VISIBLE) {
                if (!folderPopup.isShowing()) {
                    folderPopup.show(allFolders);
                    titleArrow.setImageResource(R.drawable.vector_arrow_up_media);
                } else {
                    folderPopup.hide();
                    titleArrow.setImageResource(R.drawable.vector_arrow_down_media);
                }
            }
        } else if (id == R.id.confirm) {
            // Single mode has no Confirm action; an empty selection is ignored inside
            // confirmSelection.
            if (loadingBar.getVisibility() != View.VISIBLE && multiSelect) {
                confirmSelection();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridLayout(newConfig);
    }

    private class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {
        private LayoutInflater inflater = MediaPickerActivity.this.getLayoutInflater();
        private List<Media> items;

        /**
         * Returns -1 when no list is set or it is empty; otherwise List.indexOf matches by
         * Media.equals.
         */
        public int indexOfMedia(Media media) {
            if (CollectionUtils.sizeOf(items) > 0) {
                return items.indexOf(media);
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            holder.bindMedia(items.get(position));
        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MediaViewHolder(inflater.inflate(R.layout.activity_media_picker_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.sizeOf(items);
        }

        public void setData(List<Media> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    private class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private View overlay;
        private TextView number;

        private View videoLayout;
        private TextView sizeText;

        private Media media;

        public MediaViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            overlay = itemView.findViewById(R.id.overlay);
            number = itemView.findViewById(R.id.number);
            videoLayout = itemView.findViewById(R.id.video_layout);
            sizeText = itemView.findViewById(R.id.size);
            itemView.setOnClickListener(this);
        }

        /**
         * A badge is shown only in multi-select for items in selectedMedia, using the position
         * that refreshChangedItems last wrote. The video size row follows the item's own type, not
         * the picker's mode.
         */
        public void bindMedia(Media media) {
            this.media = media;
            boolean checked = multiSelect && selectedMedia.contains(media);
            overlay.setVisibility(checked ? View.VISIBLE : View.GONE);
            number.setVisibility(checked ? View.VISIBLE : View.GONE);
            if (checked) {
                number.setText(String.valueOf(media.getPosition()));
            } else {
                number.setText("");
            }
            if (media.getMediaType() == 2) {
                videoLayout.setVisibility(View.VISIBLE);
                sizeText.setText(FileSizeFormatter.formatBytes(media.getSize()));
            } else {
                videoLayout.setVisibility(View.GONE);
            }
            // The same fail drawable is passed for both drawable arguments.
            ImageLoader.load(image, media.getData(), R.drawable.load_image_fail, R.drawable.load_image_fail);
        }

        @Override
        public void onClick(View view) {
            if (multiSelect) {
                // Rebuilt on every click so only this click's affected rows are redrawn.
                changedMedia.clear();
                if (selectedMedia.contains(media)) {
                    // Captured before removal so the removed item is redrawn without its badge.
                    // Example: with A, B, C selected, tapping B redraws all three, and C's badge
                    // goes from 3 to 2.
                    changedMedia.addAll(selectedMedia);
                    selectedMedia.remove(media);
                } else {
                    // The count cap is checked before the size cap, so at nine selected items an
                    // oversized video shows the count toast.
                    if (selectedMedia.size() >= MAX_SELECT_COUNT) {
                        ToastUtils.show(MediaPickerActivity.this,
                                getString(R.string.picker_media_file_count_over_limit_tips, MAX_SELECT_COUNT));
                        return;
                    }
                    if (exceedsSizeLimit(media)) {
                        return;
                    }
                    selectedMedia.add(media);
                    // After adding, all selected rows are redrawn, though only the new one gains a
                    // badge.
                    changedMedia.addAll(selectedMedia);
                }
                updateSelectedCount();
                refreshChangedItems();
            } else if (!exceedsSizeLimit(media)) {
                returnSingleMedia(media);
            }
        }
    }
}
