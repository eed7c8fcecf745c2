/*
 * Shows one type of note background materials as a grid, marks the selected one and lets the user
 * apply it or download it. initViews reads the type, sets up the grid, loads the catalog and, when
 * the parent is a NoteBgDialog, preselects and scrolls to its current cover. Each holder checks
 * through ResourceUpdater whether its files are present and registers with DownloadManager for its
 * path. A click applies the cover through the parent dialog or starts a download. selectedPosition
 * is shared by the adapter and the holders.
 */
package app.material;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background.AdDownloadDialog;
import app.background.NoteBgDialog;
import app.common.NoteBackground;
import app.decoration2.GridSpacingItemDecoration;
import app.theme2.MaterialCatalog;
import app.theme2.ThemeConfig;

import download.DownloadListener;
import download.DownloadManager;

import com.prisario.richeditorlibrary.model.download.DownloadProgressView;
import com.task.notes.R;

import app.common.CollectionUtils;
import utils.DensityUtils;
import utils.ScreenUtils;
import utils.StringUtils;

import net.calrorex.notes.activity.NoteEditActivity;

import notes.resource.ResourceUpdater;

import ui.dialog.ThemedListFragment;

import java.util.ArrayList;
import java.util.List;

public class MaterialFragment extends ThemedListFragment {

    private RecyclerView recyclerView;
    private MaterialAdapter adapter;
    /**
     * Kept so that this one decoration can be removed and re-added when the span count changes,
     * which stops the spacing from stacking.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    private List<NoteBackground> materials;

    /**
     * -1 means that nothing is selected, which is also what indexOf returns for a material that is
     * not in the list.
     */
    private int selectedPosition = -1;
    /**
     * Chooses the catalog list and is passed back to the dialog when a cover is applied.
     */
    private int type = 0;

    /**
     * The type is stored in the arguments bundle so that it survives when the fragment is
     * re-created.
     */
    public static MaterialFragment newInstance(int type) {
        MaterialFragment fragment = new MaterialFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }




    /**
     * 滚动到指定位置，并留出一个条目宽度加两倍间距的偏移
     * @param context 上下文
     * @param recyclerView RecyclerView实例
     * @param position 目标位置
     */
    public static void scrollToPositionCentered(Context context, RecyclerView recyclerView, int position) {
        // -1 comes from a failed indexOf, so a missing material causes no scroll.
        if (recyclerView == null || position == -1) return;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            // 获取屏幕宽度和间距信息
            int screenWidth = ScreenUtils.getScreenWidth(context);
            int spacing = DensityUtils.dp2px(context, 8.0F); // 与updateSpanCount中使用的间距相同
            
            // 计算单个条目的宽度（每行4列）
            int preferredItemWidth = (screenWidth - spacing * 5) / 4;
            
            // 计算两列的宽度
            int twoColumnWidth = preferredItemWidth * 2 + spacing * 2;
            
            // 偏移量 = 两列宽度的一半 + 一个间距
            int offset = twoColumnWidth / 2 + spacing;
            
            // With a 1080 px screen and an 8 dp spacing of 24 px: item = (1080 - 120) / 4 = 240,
            // two columns = 480 + 48 = 528, offset = 264 + 24 = 288 px.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.scrollToPositionWithOffset(position, offset);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Uses 7 columns in landscape and 4 in portrait, and reuses the current GridLayoutManager when
     * there is one. The decoration is built once from the layout manager and an 8 dp space.
     */
    private void updateSpanCount(boolean landscape) {
        if (recyclerView != null) {
            if (itemDecoration != null) {
                // Removing it first stops the same decoration from being added twice.
                recyclerView.removeItemDecoration(itemDecoration);
            }
            int span = landscape ? 7 : 4;
            GridLayoutManager layoutManager = null;
            if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
                layoutManager = new GridLayoutManager(activity, span);
                recyclerView.setLayoutManager(layoutManager);
            } else {
                layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                layoutManager.setSpanCount(span);
            }
            if (itemDecoration == null) {
                int space = DensityUtils.dp2px(activity, 8.0F);
                itemDecoration = new GridSpacingItemDecoration(layoutManager, space, space, space);
            }
            recyclerView.addItemDecoration(itemDecoration);
        }
    }


    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }

        recyclerView = rootView.findViewById(R.id.recyclerView);

        updateSpanCount(ScreenUtils.isLandscape(activity));

        materials = MaterialCatalog.materialsForType(type);
        adapter = new MaterialAdapter();
        recyclerView.setAdapter(adapter);

        Fragment parentFragment = getParentFragment();
        NoteBackground material = null;
        if (parentFragment instanceof NoteBgDialog) {
            material = ((NoteBgDialog) parentFragment).getCurrentCover();
        }
        if (material != null) {
            // A current cover that is not in this type's list leaves -1, so nothing is scrolled.
            selectedPosition = materials.indexOf(material);
            scrollToPositionCentered(activity, recyclerView, selectedPosition);
        }
    }

    @Override
    protected boolean isThemeApplied() {
        return false;
    }

    /**
     * A material that is not in the list gives -1, which clears the highlight and skips the
     * scroll.
     */
    public void selectMaterial(NoteBackground material) {
        if (materials != null) {
            int position = materials.indexOf(material);
            if (adapter != null) {
                adapter.setSelectedPosition(position);
            }
            scrollToPositionCentered(activity, recyclerView, position);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation only changes the column count; the list and the selection are kept.
        updateSpanCount(ScreenUtils.isLandscape(newConfig));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_material;
    }

    /**
     * The holder is reused for other rows, so bind resets every field that a row depends on.
     */
    private class MaterialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView image;
        private ImageView selectIcon;
        private DownloadProgressView progress2;
        private ImageView downloadIcon;
        private NoteBackground material;
        /**
         * The non-empty main, sub and preview paths, in that order, which go to the update check
         * and to the download.
         */
        private List<String> urls = new ArrayList<>();
        private int position;
        /**
         * Key that download callbacks are matched against, so each row reacts only to its own
         * material.
         */
        private String path;

        public MaterialViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            progress2 = itemView.findViewById(R.id.progress);
            downloadIcon = itemView.findViewById(R.id.download_icon);
            selectIcon = itemView.findViewById(R.id.select);
            itemView.setOnClickListener(this);
        }

        /**
         * A click on a row that is already selected does nothing, but a finished download
         * (onProgress true) applies the cover anyway; the selection moves before the parent dialog
         * applies the cover.
         */
        private void notifySelected(boolean onProgress) {
            if (!onProgress && selectedPosition == position) {
                return;
            }
            adapter.setSelectedPosition(position);
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof NoteBgDialog) {
                ((NoteBgDialog) parentFragment).applyNoteCover(material, null, type);
            }
        }

        @Override
        public void onDownloadProgress(String pathOrUrl, long downloaded, long total) {
            if (ThemeConfig.isEnabled()) {
                AdDownloadDialog.notifyDownloadProgress(pathOrUrl, downloaded, total);
            }
            if (StringUtils.equals(path, pathOrUrl)) {
                progress2.setState(2);
                // Fraction done; for example, 512 of 2048 bytes shows 0.25.
                progress2.setProgress((float) downloaded / total);
            }
        }

        @Override
        public void onDownloadStarted(String pathOrUrl) {
            if (ThemeConfig.isEnabled()) {
                AdDownloadDialog.notifyDownloadStarted(pathOrUrl);
            }

            if (StringUtils.equals(path, pathOrUrl)) {
                progress2.setState(2);
                progress2.setProgress(0f);
            }
        }

        @Override
        public void onDownloadFinished(String pathOrUrl, int code) {
            if (ThemeConfig.isEnabled()) {
                AdDownloadDialog.notifyDownloadFinished(pathOrUrl, code);
            }

            // On code 0 the cell moves to state 3, which makes clicks select it, and the cover is
            // applied if it is still pending; otherwise the edit activity is told. Code 2 also
            // shows the update dialog, and any other code resets the cell so it can be downloaded
            // again.
            if (StringUtils.equals(path, pathOrUrl)) {
                if (code == 0) {
                    progress2.setState(3);
                    if (NoteBgDialog.isPendingCover(material)) {
                        notifySelected(true);
                        return;
                    }
                    if (activity instanceof NoteEditActivity) {
                        ((NoteEditActivity) activity).onBackgroundDownloaded(pathOrUrl);
                    }
                } else if (code == 2) {
                    progress2.setState(0);
                    downloadIcon.setVisibility(View.VISIBLE);
                    ResourceUpdater.showUpdateDialog(activity);
                } else {
                    progress2.setState(0);
                    downloadIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * A material without paths counts as ready (state 3, no download icon). Otherwise the
         * update check sets the state, and the download icon shows only for state 0.
         */
        public void bind(NoteBackground material, int position) {
            this.material = material;
            this.position = position;
            this.image.setImageResource(material.getThumbRes());
            this.urls.clear();
            if (!StringUtils.isEmpty(material.getMainPath())) {
                urls.add(material.getMainPath());
            }
            if (!StringUtils.isEmpty(material.getSubPath())) {
                urls.add(material.getSubPath());
            }
            if (!StringUtils.isEmpty(material.getPreviewPath())) {
                urls.add(material.getPreviewPath());
            }
            path = ResourceUpdater.describeBackground(material);
            if (!urls.isEmpty()) {
                int state = ResourceUpdater.checkForUpdate(path, urls);
                progress2.setState(state);
                downloadIcon.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
                DownloadManager.addListener(path, this);
            } else {
                progress2.setState(3);
                downloadIcon.setVisibility(View.GONE);
            }
            // The check mark follows the shared selectedPosition, so setSelectedPosition rebinds
            // the old row and the new row.
            selectIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // State 3 selects the material. State 0 marks it as the pending cover and starts the
            // download, so that a finished download can apply it. Clicks in other states are
            // ignored.
            if (progress2.getState() == 3) {
                notifySelected(false);
            } else if (progress2.getState() == 0) {
                NoteBgDialog.setPendingCover(material);
                downloadIcon.setVisibility(View.GONE);
                progress2.setState(1);
                ResourceUpdater.startDownload(path, urls, this);
                if (ThemeConfig.isEnabled()) {
                    AdDownloadDialog.newInstance(path, material.getThumbRes()).show(activity.getSupportFragmentManager(), null);
                }
            }
        }
    }

    /**
     * Reads the fragment's materials list and selectedPosition and keeps no data of its own.
     */
    private class MaterialAdapter extends RecyclerView.Adapter<MaterialViewHolder> {
        private LayoutInflater inflater;

        public MaterialAdapter() {
            inflater = getLayoutInflater();
        }

        @NonNull
        @Override
        public MaterialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MaterialViewHolder(inflater.inflate(R.layout.fragment_material_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MaterialViewHolder holder, int position) {
            holder.bind(materials.get(position), position);
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(materials);
        }

        /**
         * Only indices inside the list are refreshed, so -1 is skipped; for example, moving from 2
         * to 5 rebinds rows 2 and 5.
         */
        public void setSelectedPosition(int position) {
            int old = selectedPosition;
            selectedPosition = position;
            if (old >= 0 && old < getItemCount()) {
                adapter.notifyItemChanged(old);
            }
            if (position >= 0 && position < getItemCount()) {
                adapter.notifyItemChanged(position);
            }
        }
    }
}
