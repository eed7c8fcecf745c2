/*
 * Lists the user's own note cover images in a grid. The user can add one through the media picker
 * and image editor, pick one as the note background, or delete one by dragging.
 * processInBackground reads the covers from CoverDao and drops entries whose files are gone.
 * onBackgroundResult hands the list to GalleryAdapter, which puts an add row first and finds the
 * selected Cover by equality. Adding goes through request 13 to ImageEditActivity, and request 15
 * stores the edited image, applies it to the parent NoteBgDialog and reloads. Deletion happens in
 * onItemClear, driven by an ItemTouchHelper.
 */
package app.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.background.NoteBgDialog;
import app.common.EventBus;
import app.common.FontManager;
import app.common.NoteBackground;
import app.dao.CoverDao;
import app.decoration2.GridSpacingItemDecoration;
import app.dragsort.DragCallback;
import app.dragsort.DragViewHolder;
import app.dragsort.ItemMoveListener;
import app.event.Theme;
import app.event.ThemeManager;
import app.executor.ThreadPools;
import app.theme2.MaterialCatalog;
import com.prisario.richeditorlibrary.activity.MediaPickerActivity;
import com.prisario.richeditorlibrary.view.recycler.CanScrollGridLayoutManager;
import com.task.notes.R;

import app.common.CollectionUtils;
import utils.DensityUtils;
import util.FileUtils;
import utils.ScreenUtils;
import utils.StringUtils;
import utils.ToastUtils;

import file.importer.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.calrorex.notes.activity.ImageEditActivity;
import net.calrorex.notes.entity.Cover;

import image.ImageLoader;

import ui.dialog.ThemedListFragment;

public class GalleryFragment extends ThemedListFragment implements View.OnClickListener {

    private RecyclerView galleryList;
    private View addView;
    private TextView tipsText;
    private ImageView deleteIcon;
    private LinearLayout deleteLayout;
    /**
     * Kept so that updateSpanCount can remove it before adding it again; otherwise each
     * configuration change would stack another spacing decoration.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private GalleryAdapter adapter;
    /**
     * Cached so that setDragEnabled can turn list scrolling off and on around a drag.
     */
    private CanScrollGridLayoutManager layoutManager;


    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    /**
     * Path of the cover the parent has chosen. It may be set before the views exist, in which case
     * initViews applies it.
     */
    private String currentPath;

    private void pickImage() {
        // Request code 13 sends the picker result to the first branch of onActivityResult.
        MediaPickerActivity.start(activity, this, 1, false, 13);
    }

    /**
     * Uses 4 columns on phones and 7 on tablets. The spacing decoration is built once, with 8 dp
     * on every side, against the grid manager. Each call detaches and reattaches it, so the list
     * holds it exactly once.
     */
    private void updateSpanCount(boolean isTablet) {
        if (this.galleryList != null) {
            if (itemDecoration != null) {
                galleryList.removeItemDecoration(itemDecoration);
            }
            int spanCount = 4;
            if (isTablet) spanCount = 7;
            RecyclerView.LayoutManager layoutManager = this.galleryList.getLayoutManager();
            if (layoutManager instanceof CanScrollGridLayoutManager) {
                this.layoutManager = (CanScrollGridLayoutManager) layoutManager;
                this.layoutManager.setSpanCount(spanCount);
            } else {
                this.layoutManager = new CanScrollGridLayoutManager(activity, spanCount);
                this.galleryList.setLayoutManager(this.layoutManager);
            }
            if (itemDecoration == null) {
                int drawableSpacing = DensityUtils.dp2px(activity , 8);
                itemDecoration = new GridSpacingItemDecoration(this.layoutManager, drawableSpacing, drawableSpacing , drawableSpacing);
            }
           this.galleryList.addItemDecoration(itemDecoration);
        }
    }

    @Override
    protected Object processInBackground(Object data) {
        // Walks the stored "note" covers and removes every entry whose file no longer exists.
        // Removing through the iterator avoids a ConcurrentModificationException. For example, 5
        // stored covers with 2 missing files return 3 covers and delete those 2 rows in one batch.
        // onBackgroundResult casts the returned list back to List<Cover>.
        List<Cover> covers = CoverDao.getInstance().queryCoversByType("note");
        List<Cover> deleteList = new ArrayList<>();
        Iterator<Cover> iterator = covers.iterator();
        while (iterator.hasNext()) {
            Cover cover = iterator.next();
            if (!FileUtils.exists(cover.getPath())) {
                deleteList.add(cover);
                iterator.remove();
            }
        }
        // The batch delete is skipped when no file is missing.
        if (!deleteList.isEmpty()) CoverDao.getInstance().deleteCovers(deleteList);
        return covers;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.findViewById(R.id.iv_add_gallery).setOnClickListener(this);
        this.deleteLayout = view.findViewById(R.id.layout_delete);
        this.deleteIcon = view.findViewById(R.id.iv_delete);
        this.tipsText = view.findViewById(R.id.tv_tips);
        this.addView = view.findViewById(R.id.ll_add);
        this.galleryList = view.findViewById(R.id.rc_gallery);
        Theme theme = ThemeManager.getInstance().getTheme();
        // These are the same colours that setDragEnabled restores when a drag ends, so the idle
        // look matches from the start.
        tipsText.setTextColor(theme.isLightBackground() ? 0x8A000000 : 0x8AFFFFFF);
        deleteLayout.setBackgroundColor(theme.isLightBackground() ? 0xFFF2F2F2 : 0x0AFFFFFF);
        ItemMoveListener callback = new ItemMoveListener() {
            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                // Returning false refuses every reorder of covers.
                return false;
            }

            @Override
            public void onDragStart() {
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                // A 100 ms vibration marks the start of a drag.
                vibrator.vibrate(100);
            }

            @Override
            public void setDragEnabled(boolean enabled) {
                // Switches the bottom bar between its idle hint and its red drag-to-delete state,
                // and turns list scrolling off while dragging is enabled.
                deleteIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
                tipsText.setText(activity.getString(enabled ? R.string.p_drag_to_delete : R.string.p_hold_to_delete));
                Theme theme = ThemeManager.getInstance().getTheme();
                tipsText.setTextColor(enabled ? Color.WHITE : (theme.isLightBackground() ? 0x8A000000 : 0x8AFFFFFF));
                deleteLayout.setBackgroundColor(enabled ? 0xFFFF3737 : (theme.isLightBackground() ? 0xFFF2F2F2 : 0x0AFFFFFF));
                if (layoutManager != null) {
                    layoutManager.setCanScroll(!enabled);
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragCallback(callback));
        itemTouchHelper.attachToRecyclerView(galleryList);
        galleryList.setHasFixedSize(true);
        updateSpanCount(ScreenUtils.isTablet(activity));
        adapter = new GalleryAdapter();
        galleryList.setAdapter(adapter);
        // A path set before the views existed is stored without an index lookup, because the
        // covers are not loaded yet; setCovers finds its index once loadData delivers the list.
        if (!StringUtils.isEmpty(currentPath)) {
            adapter.setSelectedCover(new Cover("note", currentPath), false);
        }
        loadData();
    }

    @Override
    protected void onBackgroundResult(Object attachment, Object result) {
        // The unchecked cast matches the list that processInBackground returns.
        List<Cover> covers = (List<Cover>) result;
        adapter.setCovers(covers);
        scrollToSelectedCover();
        // Only one of the empty placeholder and the delete bar is visible at a time. With no
        // covers the adapter also shows no add row, since getItemCount returns 0.
        this.addView.setVisibility(covers.isEmpty() ? View.VISIBLE : View.GONE);
        this.deleteLayout.setVisibility(!covers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Selects the cover at path, or clears the selection when path is empty. The cover is matched
     * with List.indexOf, so a new Cover with the same type and path must compare equal to the
     * stored one. Before initViews has run, only currentPath is kept.
     */
    public void setSelectedCover(String path) {
        this.currentPath = path;
        Cover cover = StringUtils.isEmpty(path) ? null : new Cover("note", this.currentPath);
        if (adapter != null) {
            adapter.setSelectedCover(cover, true);
            scrollToSelectedCover();
        }
    }

    /** Row 0 of the list is the add button, so a cover's row is its index plus one. */
    private void scrollToSelectedCover() {
        MaterialFragment.scrollToPositionCentered(activity, galleryList, adapter.selectedIndex >= 0 ? adapter.selectedIndex + 1 : -1);
    }

    @Override
    public boolean applyTo(Theme theme, Object key, View view) {
        // Tints the add row's icon or label with the same translucent black or white as the hint
        // text. Returning true marks the view as handled; any other key goes to the base theme.
        if ("AddButton".equals(key)) {
            int color = theme.isLightBackground() ? 0x8A000000 : 0x8AFFFFFF;
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
            return true;
        }
        return super.applyTo(theme, key, view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri;
                // From API 33 the picker result is read from the intent as a Uri. Older versions
                // pass a file path under KEY_MEDIA_DATA, which must point to an existing file and
                // is then wrapped as a file Uri.
                if (Build.VERSION.SDK_INT >= 33) {
                    uri = UriUtils.getUri(data);
                    if (uri == null) {
                        ToastUtils.show(activity, R.string.toast_no_image);
                        return;
                    }
                } else {
                    String pickedPath = data == null ? null : data.getStringExtra("KEY_MEDIA_DATA");
                    if (!FileUtils.exists(pickedPath)) {
                        ToastUtils.show(activity, R.string.toast_no_image);
                        return;
                    }
                    uri = Uri.fromFile(new File(pickedPath));
                }
                Fragment fragment = getParentFragment();
                // Without a NoteBgDialog parent, the editor gets note id 0.
                long noteId = fragment instanceof NoteBgDialog ? ((NoteBgDialog) fragment).getNoteId() : 0;
                // Request code 15 returns the edited image to the second branch below.
                ImageEditActivity.start(activity, this, noteId, uri, 15);
            }
        } else if (requestCode == 15) {
            if (resultCode == Activity.RESULT_OK) {
                String newCover = data == null ? null : data.getStringExtra("EXTRA_DATA");
                if (!FileUtils.exists(newCover)) {
                    ToastUtils.show(activity, R.string.toast_no_image);
                    return;
                }
                // The edited file is stored as a "note" cover before the reload, so
                // processInBackground finds it. It is selected without an index lookup, and
                // setCovers finds its position when the new list arrives.
                CoverDao.getInstance().insertCover("note", newCover);
                Fragment fragment = getParentFragment();
                if (fragment instanceof NoteBgDialog) {
                    ((NoteBgDialog) fragment).applyNoteCover(null, newCover, 0);
                }
                adapter.setSelectedCover(new Cover("note", newCover), false);
                loadData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The picker opens only after the activity's permission step, which then calls pickImage.
        activity.runAfterPermissionGrantAlt(this::pickImage);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSpanCount(ScreenUtils.isTablet(newConfig));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gallery_meterial;
    }

    private class AddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping the add row opens the picker directly, with the same request code as the
            // header button.
            GalleryFragment.this.pickImage();
        }
    }

    /**
     * A cover cell. The selected flag of its select icon records whether this cover is the current
     * one, and onClick and onItemClear read it back.
     */
    private class CoverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, DragViewHolder {
        private ImageView thumb, selectIcon;
        private Cover cover;
        public CoverViewHolder(@NonNull View itemView) {
            super(itemView);
            this.thumb = itemView.findViewById(R.id.image_select);
            this.selectIcon = itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemReleased() {
        }

        @Override
        public void onItemClear() {
            // Runs on the IO pool because it deletes the database row and the image file.
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    CoverDao.getInstance().deleteCover(cover);
                    FileUtils.delete(new File(cover.getPath()));
                    FontManager.Settings settings = FontManager.getInstance().getSettings();
                    // the deleted cover was the saved default, fall back to the default material
                    if (NoteBackground.findById(settings.getTextSize()) == null
                            && StringUtils.equals(settings.getFontPath(), cover.getPath())) {
                        FontManager.getInstance().saveSettings(MaterialCatalog.defaultMaterial.getId(), null);
                    }
                    EventBus.getInstance().notifyStart();
                    // If the deleted cover was the selected one, the parent dialog switches the
                    // note to the default material.
                    if (selectIcon.isSelected()) {
                        Fragment fragment = getParentFragment();
                        if (fragment instanceof NoteBgDialog) {
                            ((NoteBgDialog) fragment).applyNoteCover(MaterialCatalog.defaultMaterial, null, 0);
                        }
                    }
                    // Reloading rebuilds the grid without the deleted cover.
                    loadData();
                }
            });
        }

        /**
         * The selected flag and the icon are set together, so the icon's state can serve as this
         * holder's selection marker.
         */
        public void bind(Cover cover, boolean selected) {
            this.cover = cover;
            selectIcon.setSelected(selected);
            selectIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            ImageLoader.load(activity, thumb, cover);
        }

        @Override
        public void onClick(View v) {
            // Tapping the selected cover does nothing. A cover whose file has vanished shows a
            // toast instead of being applied.
            if (!selectIcon.isSelected()) {
                if (FileUtils.exists(cover.getPath())) {
                    Fragment fragment = getParentFragment();
                    if (fragment instanceof NoteBgDialog) {
                        ((NoteBgDialog) fragment).applyNoteCover(null, cover.getPath(),0);
                    }
                    adapter.setSelectedCover(cover, true);
                } else {
                    ToastUtils.show(getContext(), getString(R.string.file_not_exist));
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Consumes the long press, so no other long-click handling runs on the item view.
            return true;
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Starts empty rather than null, so the adapter works before loadData delivers a list.
         */
        private List<Cover> covers = new ArrayList<>();
        /**
         * Index into covers, not an adapter position. The adapter position is one higher because
         * of the add row: the second cover has index 1 and sits at position 2.
         */
        private int selectedIndex = -1;
        private LayoutInflater inflater;
        /**
         * Kept as an object so the index can be found again whenever a new list arrives.
         */
        private Cover selectedCover;

        public GalleryAdapter() {
            this.inflater = getLayoutInflater();
        }

        /**
         * Looks up selectedCover in the list by equality. Falls back to -1 when either is null or
         * the cover is absent, then redraws the whole grid, since the previously highlighted cell
         * is not tracked.
         */
        private void updateSelectedIndex() {
            if (covers != null && selectedCover != null) {
                selectedIndex = covers.indexOf(selectedCover);
            } else {
                selectedIndex = -1;
            }
            notifyDataSetChanged();
        }

        /**
         * With update false only the cover is stored; this suits callers that reload the list next
         * and let setCovers find the index.
         */
        public void setSelectedCover(Cover cover, boolean update) {
            this.selectedCover = cover;
            if (update) {
                updateSelectedIndex();
            }
        }

        public void setCovers(List<Cover> covers) {
            this.covers = covers;
            updateSelectedIndex();
            notifyDataSetChanged();
        }

        // one extra item for the add button, only when there are covers
        @Override
        public int getItemCount() {
            // For example, 3 covers give 4 rows, while 0 covers give 0 rows and the separate empty
            // view offers adding instead.
            int size = CollectionUtils.size(covers);
            return size > 0 ? size + 1 : 0;
        }

        // position 0 is the add button
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The add row is themed with this fragment as target, and its applyTo override handles
            // the AddButton key.
            if (holder.getItemViewType() == 1) {
                ThemeManager.getInstance().applyWith(holder.itemView, GalleryFragment.this);
            } else {
                CoverViewHolder coverHolder = (CoverViewHolder) holder;
                // Subtracting one skips the add row: position 3 binds covers[2] and highlights it
                // when selectedIndex is 2.
                coverHolder.bind(covers.get(position - 1), selectedIndex == position - 1);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new AddViewHolder(inflater.inflate(R.layout.fragment_gallery_material_add_custom, parent, false));
            } else {
                return new CoverViewHolder(inflater.inflate(R.layout.fragment_gallery_material_item, parent, false));
            }
        }
    }

}
