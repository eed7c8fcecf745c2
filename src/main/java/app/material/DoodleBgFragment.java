/*
 * Shows one category of doodle backgrounds as a grid, marks the current one and lets the user
 * apply or download entries. initViews loads the list for the type given in the arguments, builds
 * the grid and preselects the background that the parent DoodleBgDialog reports. Each cell's
 * holder registers with DownloadManager when bound and shows download events in its progress view.
 * Tapping a ready cell sends the choice to the host DoodleActivity and the parent dialog, then
 * moves the highlight through the adapter, which shares selectedIndex with the fragment and its
 * holders.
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
import app.background.DoodleBgDialog;
import app.doodle.data.DoodleManager;
import app.theme2.DoodleCatalog;
import app.theme2.ThemeConfig;
import download.DownloadListener;
import download.DownloadManager;
import com.prisario.richeditorlibrary.activity.DoodleActivity;
import com.prisario.richeditorlibrary.entity.DoodleBg;
import com.prisario.richeditorlibrary.model.download.DownloadProgressView;
import com.task.notes.R;

import app.common.CollectionUtils;
import utils.DensityUtils;
import utils.ScreenUtils;
import utils.StringUtils;

import java.util.List;

import ui.dialog.ThemedListFragment;

public class DoodleBgFragment extends ThemedListFragment {

    /**
     * Stores the background type under the "type" argument key, which initViews reads back when
     * the view is built.
     */
    public static DoodleBgFragment newInstance(int bgType) {
        DoodleBgFragment fragment = new DoodleBgFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", bgType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With a grid, the cell is placed 120 dp below the top rather than at the edge. A null list or
     * position -1 (no selection) is ignored, so callers can pass an unset index directly.
     */
    public static void scrollToPosition(Context context, RecyclerView recyclerView, int position) {
        if (recyclerView != null && position != -1) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).scrollToPositionWithOffset(position, DensityUtils.dp2px(context, 120f));
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    private DoodleBgAdapter adapter;
    /**
     * This value stays only when there are no arguments at all; arguments without a "type" entry
     * give 0 instead.
     */
    private int bgType = DoodleCatalog.defaultType;
    private RecyclerView recyclerView;
    private List<DoodleBg> bgList;
    /**
     * Index into bgList of the highlighted cell, or -1 for none. Each holder reads it when
     * binding, and setSelectedPosition changes it.
     */
    private int selectedIndex = -1;

    /**
     * Uses 4 columns on phones and 7 on tablets. An existing grid manager has its span changed in
     * place; a new one is created only when the list has none.
     */
    private void updateSpanCount(boolean isTablet) {
        if (recyclerView != null) {
            int spanCount = 4;
            if (isTablet) spanCount = 7;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
            }
        }
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bgType = bundle.getInt("type", 0);
        }
        // The list must be loaded before the adapter exists, because getItemCount reads bgList.
        bgList = DoodleCatalog.getBgsByType(bgType);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The span count is set before the adapter is attached, so the first layout already uses
        // the right number of columns.
        updateSpanCount(ScreenUtils.isTablet(activity));
        adapter = new DoodleBgAdapter();
        recyclerView.setAdapter(adapter);
        Fragment fragment = getParentFragment();
        // Without a DoodleBgDialog parent, the lookup receives null as the current background
        // name.
        String currentSelectedBg = fragment instanceof DoodleBgDialog ? ((DoodleBgDialog) fragment).getResourceName() : null;
        // Assigned directly rather than through setSelectedPosition, because no cells are bound
        // yet and no change notification is needed.
        selectedIndex = DoodleCatalog.indexOfResName(bgList, bgType, currentSelectedBg);
        scrollToPosition(activity, recyclerView, selectedIndex);
    }

    /**
     * Moves the highlight to the background whose name matches key. Before initViews has run,
     * bgList is null and the call does nothing. An index outside the list clears the old highlight
     * without marking a new cell, and scrollToPosition ignores -1.
     */
    public void selectBgByKey(String key) {
        if (bgList == null) return;
        int index = DoodleCatalog.indexOfResName(bgList, bgType, key);
        if (adapter != null) {
            adapter.setSelectedPosition(index);
        }
        scrollToPosition(activity, recyclerView, index);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the columns from the new configuration, for example when a rotation or window
        // resize changes the tablet check.
        updateSpanCount(ScreenUtils.isTablet(newConfig));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_doodle_bg;
    }

    /**
     * Binds one cell per entry of the fragment's bgList and keeps no copy of it, so the grid
     * follows the list that initViews loaded.
     */
    private class DoodleBgAdapter extends RecyclerView.Adapter<DoodleBgViewHolder> {
        private final LayoutInflater inflater;

        public DoodleBgAdapter() {
            this.inflater = getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(bgList);
        }

        @Override
        public void onBindViewHolder(@NonNull DoodleBgViewHolder holder, int position) {
            holder.bind(bgList.get(position), position);
        }

        @NonNull
        @Override
        public DoodleBgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DoodleBgViewHolder(inflater.inflate(R.layout.fragment_doodle_bg_item, parent, false));
        }

        /**
         * Updates the shared selectedIndex and redraws only the old and new cells, each only if it
         * lies inside the list. For example, moving from 2 to 5 rebinds cells 2 and 5, while
         * passing -1 only clears cell 2.
         */
        public void setSelectedPosition(int position) {
            int lastIndex = selectedIndex;
            selectedIndex = position;
            if (lastIndex >= 0 && lastIndex < getItemCount()) {
                adapter.notifyItemChanged(lastIndex);
            }
            if (position >= 0 && position < getItemCount()) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * One grid cell that also acts as the download listener for its background. Its fields are
     * rewritten on each bind, and the download callbacks compare their path against resName.
     */
    private class DoodleBgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private DoodleBg bg;
        private int position;
        /**
         * Download key of the bound background, taken from DoodleManager.getBgTag. Callbacks act
         * on the cell only when their path equals this key, so a recycled holder ignores events
         * for a background it no longer shows.
         */
        private String resName;
        private final ImageView thumbView, downloadIcon, selectIcon;
        private final DownloadProgressView progressView;

        public DoodleBgViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.image);
            progressView = itemView.findViewById(R.id.progress);
            downloadIcon = itemView.findViewById(R.id.download_icon);
            selectIcon = itemView.findViewById(R.id.select);
            itemView.findViewById(R.id.item).setOnClickListener(this);
        }

        /**
         * Applies this cell's background. enabled is false when the call comes from a tap, and
         * then the call is skipped if the cell is already selected. It is true when a download
         * finishes, and then the background is always applied again. The activity and the parent
         * dialog are updated before the highlight moves.
         */
        private void onSelected(boolean enabled) {
            if (!enabled && DoodleBgFragment.this.selectedIndex == this.position) {
                return;
            }
            if (activity instanceof DoodleActivity) {
                ((DoodleActivity) activity).setBackground(bg.getResName(), false);
            }
            Fragment fragment = getParentFragment();
            if (fragment instanceof DoodleBgDialog) {
                ((DoodleBgDialog)fragment).setSelection(bg.getResName(), bgType);
            }
            DoodleBgFragment.this.adapter.setSelectedPosition(position);
        }

        @Override
        public void onDownloadProgress(String path, long current, long total) {
            // Forwarding to AdDownloadDialog happens before the path check, so that dialog
            // receives events for every path, not only this cell's.
            if (ThemeConfig.isEnabled()) {
                AdDownloadDialog.notifyDownloadProgress(path, current, total);
            }
            if (StringUtils.equals(this.resName, path)) {
                progressView.setState(2);
                // The cast makes this a fractional division: 512 of 2048 gives 0.25. A total of 0
                // gives Infinity or NaN rather than an exception.
                float progress = (float)current/total;
                progressView.setProgress(progress);
            }
        }

        @Override
        public void onDownloadStarted(String path) {
            if (ThemeConfig.isEnabled()) {
                AdDownloadDialog.notifyDownloadStarted(path);
            }
            if (StringUtils.equals(this.resName, path)) {
                // A started download resets the bar to 0 in state 2, the same state that progress
                // updates use.
                progressView.setState(2);
                progressView.setProgress(0f);
            }
        }

        @Override
        public void onDownloadFinished(String path, int state) {
            if (ThemeConfig.isEnabled()) {
                AdDownloadDialog.notifyDownloadFinished(path, state);
            }
            if (StringUtils.equals(this.resName, path)) {
                // state 0: download succeeded
                if (state == 0) {
                    progressView.setState(3);
                    // If the background that onClick recorded with setSelectedBg is still this
                    // one, it becomes the selection through onSelected(true). Otherwise the host
                    // activity only reloads the downloaded path.
                    if (DoodleBgDialog.isSelectedBg(bg)) {
                        onSelected(true);
                    } else if (activity instanceof DoodleActivity) {
                       ((DoodleActivity) activity).reloadBackground(path);
                    }
                } else if (state == 2) {
                    // Finish state 2 resets the cell as other failures do, and also calls
                    // DoodleManager.launchDoodle.
                    progressView.setState(0);
                    downloadIcon.setVisibility(View.VISIBLE);
                    DoodleManager.launchDoodle(activity);
                } else {
                    // Any other non-zero state restores the look of a cell that still needs
                    // downloading, so it can be tapped again.
                    progressView.setState(0);
                    downloadIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Called on every rebind. Sets the thumbnail, sets the highlight from selectedIndex, then
         * takes the progress state from DoodleManager.getTypeCode. The download icon shows only in
         * state 0, the state that onClick treats as needing a download. Registration with
         * DownloadManager is repeated for each resName the holder is bound to.
         */
        public void bind(DoodleBg bg, int position) {
            this.bg = bg;
            this.position = position;
            thumbView.setBackgroundResource(bg.getThumb());
            selectIcon.setVisibility(DoodleBgFragment.this.selectedIndex == position ? View.VISIBLE : View.GONE);
            this.resName = DoodleManager.getBgTag(bg);
            int state = DoodleManager.getTypeCode(resName, bg);
            progressView.setState(state);
            downloadIcon.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
            DownloadManager.register(resName, this);
        }

        @Override
        public void onClick(View v) {
            // State 3, which a successful finish sets, means the background is ready to apply, and
            // state 0 starts a download. Taps in any other state, such as during a download, do
            // nothing.
            if (progressView.getState() == 3) {
                onSelected(false);
            } else if (progressView.getState() == 0) {
                // The dialog records which background was asked for, so that onDownloadFinished
                // can tell whether this one is still the one wanted.
                DoodleBgDialog.setSelectedBg(bg);
                downloadIcon.setVisibility(View.GONE);
                // State 1 makes later taps do nothing until a download event moves the cell to
                // state 2, 0 or 3.
                progressView.setState(1);
                // This holder is passed as the DownloadListener for the update check.
                DoodleManager.checkUpdate(bg, this);
                if (ThemeConfig.isEnabled()) {
                    AdDownloadDialog.newInstance(this.resName, bg.getThumb()).show(activity.getSupportFragmentManager(), null);
                }
            }
        }
    }

}
