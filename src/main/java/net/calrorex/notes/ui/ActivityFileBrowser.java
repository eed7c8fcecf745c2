/*
 * Lets the user walk storage directories and pick a file. The storage roots reported by
 * StorageUtil seed a FileNavigator, and the adapter shows its current listing as directory and
 * file rows. Tapping a directory enters it, back steps up, and tapping a file passes it to
 * BackupActions.showRestoreDialog. Scroll position is remembered per directory: saveScroll records
 * it before each move, and setFiles calls restoreScroll after each listing change. The navigator
 * and layoutManager must both exist before the first setFiles call, since restoreScroll reads
 * them.
 */
package net.calrorex.notes.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.notes.file.browse.FileNavigator;

import com.lb.library.DensityUtil;
import com.lb.library.StorageUtil;
import com.task.notes.R;

import lib.ui.theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.calrorex.notes.tool.ViewUtils;
import net.calrorex.notes.ui.dialog.BackupActions;
import net.calrorex.notes.ui.base.ActivityBase;
import net.calrorex.notes.view.recycler.DividerDecorations;
import net.calrorex.notes.view.recycler.RecyclerDecoration;

public class ActivityFileBrowser extends ActivityBase implements View.OnClickListener {

    /**
     * Holds display names for the first two storage roots, internal storage and then SD card.
     * Every other directory row shows its file name.
     */
    private HashMap<File, String> rootLabels = new HashMap<>(2);
    private LinearLayoutManager layoutManager;
    /**
     * For each directory, x holds the adapter position of the first visible row and y holds that
     * row's top offset in pixels.
     */
    private HashMap<File, Point> scrollPositions = new HashMap<>();
    private FileBrowserAdapter adapter;
    private FileNavigator navigator;

    /**
     * Reads the entry for the directory the navigator points at now, so it must run after the
     * navigator has moved. setFiles calls it right after notifyDataSetChanged.
     */
    private void restoreScroll() {
        File path = navigator.getCurrentDir();
        if (path == null) {
            return;
        }
        // A directory seen for the first time has no entry, so it opens at the top.
        Point scroll = scrollPositions.get(path);
        if (scroll == null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
            return;
        }
        layoutManager.scrollToPositionWithOffset(scroll.x, scroll.y);
    }

    /**
     * 保存当前目录的滚动位置
     */
    private void saveScroll() {
        File path = navigator.getCurrentDir();
        if (path == null) {
            return;
        }
        // Must run before the navigator moves, since the entry is keyed by the current directory.
        // If no rows are laid out, nothing is stored and that directory later opens at the top.
        View currentChild = layoutManager.getChildAt(0);
        if (currentChild == null) {
            return;
        }
        int offset = currentChild.getTop();
        int firstItemPosition = layoutManager.getPosition(currentChild);

        // Example: a first visible row at position 12, scrolled 30px above the top, gives
        // Point(12, -30). restoreScroll later replays that through scrollToPositionWithOffset(12,
        // -30).
        Point scroll = new Point(firstItemPosition, offset);
        scrollPositions.put(path, scroll);
    }

    public void refreshFiles() {
        adapter.setFiles(navigator.getFiles());
    }

    @Override
    public void onBackPressed() {
        // Steps up one level while the navigator allows it, saving this directory's scroll first.
        // The screen closes only when the navigator cannot go back.
        if (navigator.canGoBack()) {
            saveScroll();
            navigator.goBack();
            adapter.setFiles(navigator.getFiles());
            return;
        }
        super.onBackPressed();
    }

    /**
     * The on-screen back button behaves exactly like the system back key.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);
        findViewById(R.id.file_browser_back).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.file_browser_recycler);
        recyclerView.setHasFixedSize(true);

        // Adds 4dp of padding above and below the list. Rows are separated by a divider of size 1
        // in the divider colour.
        int padding = DensityUtil.dpToPx(this, 4.0F);
        recyclerView.setPadding(0, padding, 0, padding);

        RecyclerDecoration.Builder build = new DividerDecorations.DividerBuilder(this);
        build.colorRes(R.color.divider);
        ((DividerDecorations.DividerBuilder) build).size(1);
        recyclerView.addItemDecoration(((DividerDecorations.DividerBuilder) build).build());

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileBrowserAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        List<String> paths = StorageUtil.getStoragePaths(this);

        List<File> list = new ArrayList<>(paths.size());
        for (String path : paths) {
            list.add(new File(path));
        }

        if (list.size() > 0) {
            rootLabels.put(list.get(0), getString(R.string.directory_internal_storage));
        }
        if (list.size() > 1) {
            rootLabels.put(list.get(1), getString(R.string.directory_sd_card));
        }
        navigator = new FileNavigator(list);
        adapter.setFiles(navigator.getFiles());

        applyActionBarHeight();
        applyNightMode(ThemeManager.getInstance().isNightMode());
    }

    @Override
    protected void onDestroy() {
        scrollPositions.clear();
        super.onDestroy();
    }

    private class FileBrowserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<File> files;
        private LayoutInflater inflater;

        FileBrowserAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setFiles(List<File> files) {
            this.files = files;
            notifyDataSetChanged();
            ActivityFileBrowser.this.restoreScroll();
        }

        @Override
        public int getItemCount() {
            return ViewUtils.sizeOf(files);
        }

        /**
         * Returns 1 for a directory and 0 for a file. onCreateViewHolder and onBindViewHolder rely
         * on the same mapping to choose and cast the holder.
         */
        @Override
        public int getItemViewType(int position) {
            return files.get(position).isDirectory() ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 0) {
                ((FileHolder) holder).bind(files.get(position));
            } else {
                ((DirectoryHolder) holder).bind(files.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new FileHolder(inflater.inflate(R.layout.item_browser_file, parent, false));
            } else {
                return new DirectoryHolder(inflater.inflate(R.layout.item_browser_directory, parent, false));
            }
        }
    }

    private class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView dateView;
        private TextView sizeView;
        private File file;

        FileHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            dateView = (TextView) itemView.findViewById(R.id.item_date);
            sizeView = (TextView) itemView.findViewById(R.id.item_size);


            itemView.setOnClickListener(this);
        }


        /**
         * Reapplies the theme on every bind because holders are recycled. Size and date come from
         * File.length and lastModified.
         */
        void bind(File file) {
            ThemeManager.getInstance().applyView(itemView);
            this.file = file;
            titleView.setText(file.getName());
            sizeView.setText(Formatter.formatFileSize(ActivityFileBrowser.this, file.length()));
            dateView.setText(ViewUtils.formatTime(file.lastModified()));
        }

        @Override
        public void onClick(View v) {
            BackupActions.showRestoreDialog(ActivityFileBrowser.this, file);
        }
    }

    private class DirectoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private File dir;

        DirectoryHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            itemView.setOnClickListener(this);
        }

        void bind(File file) {
            ThemeManager.getInstance().applyView(itemView);
            this.dir = file;

            // Roots show their storage label instead of a name. The lookup uses File equality, so
            // it matches only the same path as the root File built in onCreate.
            String title = rootLabels.get(file);
            if (title != null) {
                titleView.setText(title);
            } else {
                titleView.setText(file.getName());
            }
        }

        @Override
        public void onClick(View v) {
            // Order matters here. The old directory's scroll is saved before entering, and
            // setFiles then restores the new directory's position, or the top if it was never
            // saved.
            saveScroll();
            navigator.enter(dir);
            adapter.setFiles(navigator.getFiles());
        }
    }
}
