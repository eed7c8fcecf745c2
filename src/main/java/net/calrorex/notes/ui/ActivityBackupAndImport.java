/*
 * Manages note backups on one screen. It lists the files in ExportPaths.BACKUP_DIR with their
 * time, size and name, and sends four buttons to clearing, backing up, exporting as text and
 * browsing storage in ActivityFileBrowser. Tapping a listed file hands it to
 * BackupActions.showRestoreDialog. The list is read again on every onResume, so files added while
 * the user was elsewhere appear on return. onCreate must run initViews before applyNightMode,
 * because the theme refresh notifies the adapter that initViews creates.
 */
package net.calrorex.notes.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogUtils;
import com.task.notes.R;

import lib.ui.theme.ThemeManager;

import app.core.notes.file.backup.BackupHelper;
import app.core.notes.file.export.TextExporter;

import java.io.File;
import java.util.List;

import net.calrorex.notes.tool.ExportPaths;
import net.calrorex.notes.tool.ViewUtils;
import net.calrorex.notes.ui.dialog.BackupActions;
import net.calrorex.notes.ui.base.ActivityBase;

public class ActivityBackupAndImport extends ActivityBase implements View.OnClickListener {

    private BackupHelper backupHelper;

    private Toolbar toolbar;

    private BackupFileAdapter adapter;

    private LinearLayout emptyLayout;

    /**
     * Passes no extras, so the screen needs nothing from its caller.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ActivityBackupAndImport.class));
    }

    /**
     * TextExporter.exportToText returns the written file's path, or null on failure. On null the
     * user sees only the export-failure toast.
     */
    private void exportBackup() {
        String historyFilePath = TextExporter.exportToText(this);
        if (historyFilePath != null) {
            showExportResult(historyFilePath);
        } else {
            ToastUtil.show(this, R.string.failed_sdcard_export);
        }
    }

    /**
     * Splits the path for the message. For /storage/notes/out.txt the name is out.txt, and the
     * folder shown is /storage/notes/ with the trailing slash added here.
     */
    private void showExportResult(String path) {
        File file = new File(path);
        DialogUtils.DialogParams dialog = BackupActions.createDialogParams(this);
        dialog.title = getString(R.string.menu_export_text);
        dialog.message = getString(R.string.format_exported_file_location, file.getName(),
                file.getParent() + "/");
        dialog.positiveText = getString(R.string.confirm);
        DialogUtils.showDialog(this, dialog);
    }

    /**
     * Re-themes the toolbar, then rebinds every visible row so that each holder's bind reapplies
     * the theme to its item view.
     */
    @Override
    public void applyNightMode(boolean night) {
        super.applyNightMode(night);
        ThemeManager.getInstance().applyToolbar(toolbar);
        adapter.notifyDataSetChanged();
    }

    /**
     * Ends with refreshList, which sets the adapter's files and shows emptyLayout when the backup
     * folder holds none. For that reason emptyLayout must be looked up before the call.
     */
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.backup_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(ActivityBackupAndImport.this);
            }
        });

        toolbar.setTitleTextAppearance(this, R.style.AppToolbarTitle);
        findViewById(R.id.backup_clear).setOnClickListener(this);
        findViewById(R.id.search_backup_file).setOnClickListener(this);
        findViewById(R.id.backup_text).setOnClickListener(this);
        findViewById(R.id.export_text).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.backup_history_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new BackupFileAdapter();
        recyclerView.setAdapter(adapter);
        emptyLayout = (LinearLayout) findViewById(R.id.list_empty_layout);
        refreshList();
    }

    public void refreshList() {
        List<File> files = ViewUtils.listFiles(ExportPaths.BACKUP_DIR);
        adapter.setFiles(files);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only the four buttons registered in initViews reach here, and any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.backup_clear:
                BackupActions.showClearDialog(this);
                break;
            case R.id.backup_text:
                backupHelper.startBackup();
                break;
            case R.id.export_text:
                exportBackup();
                break;
            case R.id.search_backup_file:
                startActivity(new Intent(this, ActivityFileBrowser.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_import);

        applyActionBarHeight();
        initViews();
        applyNightMode(ThemeManager.getInstance().isNightMode());
        backupHelper = new BackupHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Represents one row of the backup list. It keeps the bound File, so a tap on its layout opens
     * the restore dialog for the file shown now, even after the holder has been recycled and
     * rebound.
     */
    class BackupFileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView timeView;
        private TextView sizeView;
        private TextView nameView;

        private LinearLayout layout;

        private File file;

        BackupFileHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.item_backup_file_time);
            sizeView = (TextView) itemView.findViewById(R.id.item_backup_file_size);
            nameView = (TextView) itemView.findViewById(R.id.item_backup_file_name);
            layout = (LinearLayout) itemView.findViewById(R.id.item_backup_layout);
            layout.setOnClickListener(this);
        }

        /**
         * Reapplies the theme on every bind because holders are reused and night mode can change
         * between binds. The time comes from lastModified and the size is formatted by the
         * platform Formatter.
         */
        void bind(File file) {
            ThemeManager.getInstance().applyView(itemView);
            this.file = file;
            timeView.setText(ViewUtils.formatTime(file.lastModified()));
            nameView.setText(file.getName());
            sizeView.setText(
                    Formatter.formatFileSize(ActivityBackupAndImport.this, file.length()));
        }

        @Override
        public void onClick(View v) {
            BackupActions.showRestoreDialog(ActivityBackupAndImport.this, file);
        }
    }

    /**
     * Starts with the backup folder's files read at construction. emptyLayout's visibility changes
     * only through setFiles.
     */
    class BackupFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<File> files = ViewUtils.listFiles(ExportPaths.BACKUP_DIR);

        void setFiles(List<File> files) {
            this.files = files;
            emptyLayout.setVisibility(files.size() == 0 ? View.VISIBLE : View.GONE);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty.
            return files == null ? 0 : files.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BackupFileHolder) holder).bind(files.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is only one view type, so every holder made here is a BackupFileHolder, which
            // onBindViewHolder relies on when it casts.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_backup_file_layout, parent, false);
            return new BackupFileHolder(view);
        }
    }
}
