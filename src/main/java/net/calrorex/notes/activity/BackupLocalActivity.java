/*
 * Lists backup files either from local storage or from Google Drive, chosen by the "fromCloud"
 * extra, and lets the user create a backup, delete all backups or open a menu for one file.
 * reloadBackupList posts a load through the base class: loadData builds the list off the UI thread
 * and onDataLoaded fills the adapter, the empty view and the clear button. Reloads happen on init,
 * on every resume and on each RefreshEvent. Drive access goes through getDriveService, which shows
 * a toast and returns null when no account is available.
 */
package net.calrorex.notes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.services.drive.Drive;
import com.prisario.richeditorlibrary.view.MessageProgressBar;
import com.task.notes.R;

import app.backup2.BackupFile;
import app.backup2.BackupFiles;
import app.backup3.DriveBackup;
import app.backup3.LocalBackup;
import app.cloudsync.DriveFileHelper;
import app.common.AppUtils;
import app.common.FileSizeFormatter;
import app.common.ClickThrottle;
import app.common.CollectionUtils;
import utils.StatusBarHelper;
import utils.ToastUtils;
import app.dialog.NoteDialogs;
import app.doodle.ui.EmptyView;
import app.event.Theme;
import app.event.ThemeManager;
import app.events.RefreshEvent;
import app.executor.MainThreadHandler;
import app.executor.ThreadPools;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

public class BackupLocalActivity extends BaseActivity implements View.OnClickListener {

    private BackupFileAdapter adapter;
    private ImageView clearButton;
    private EmptyView emptyView;
    private MessageProgressBar loadingBar;
    /**
     * Fixed in initView from the launch intent; it picks the data source, the title and which
     * backup and menu actions run.
     */
    private boolean fromCloud = false;

    /**
     * Callers must handle null; the not-signed-in toast is already shown, so they just stop.
     */
    private Drive getDriveService() {
        Drive drive = DriveFileHelper.getDrive(this);
        if (drive == null) {
            ToastUtils.show(this, R.string.google_account_not_login_tips);
        }
        return drive;
    }

    /**
     * fromCloud is passed as an extra because initView reads it back from the intent.
     */
    public static void start(Context context, boolean fromCloud) {
        Intent intent = new Intent(context, BackupLocalActivity.class);
        intent.putExtra("fromCloud", fromCloud);
        context.startActivity(intent);
    }

    public void reloadBackupList() {
        if (isDestroyed()) {
            return;
        }
        // The loading bar is shown only for Drive, where the list comes over the network;
        // onDataLoaded hides it again.
        if (fromCloud) {
            setLoadingVisible(true);
        }
        // Posted with a 50 ms delay and run on the network executor with a null flag, which
        // loadData ignores.
        MainThreadHandler.postDelayed("", () -> BackupLocalActivity.this.loadDataAsync(ThreadPools.getNetExecutor(), null), 50L);
    }

    public void setLoadingVisible(boolean show) {
        // Views may only be changed on the main thread, so calls from other threads re-post
        // themselves there.
        if (ThreadPools.isMainThread()) {
            loadingBar.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoadingVisible(show);
                }
            });
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Read before the toolbar is set up, since the title depends on it.
            fromCloud = intent.getBooleanExtra("fromCloud", false);
        }
        StatusBarHelper.setStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(fromCloud ? R.string.cloud_backup_notes : R.string.local_backup_notes);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.backup_text).setOnClickListener(this);
        clearButton = findViewById(R.id.backup_clear);
        // Hidden until a load returns a non-empty list.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new BackupFileAdapter());
        emptyView = new EmptyView(recyclerView, findViewById(R.id.layout_list_empty));
        emptyView.setEmptyImage(R.mipmap.backup_file_list_empty);
        emptyView.setEmptyText(getString(R.string.backup_file_list_empty));
        loadingBar = findViewById(R.id.loading);
        reloadBackupList();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_backup_import;
    }

    @Override
    public boolean applyTo(Theme theme, Object flag, View view) {
        // The "loading" tag is always reported as handled, even when the view is not a
        // MessageProgressBar, so the default styling is skipped for it.
        if ("loading".equals(flag)) {
            if (view instanceof MessageProgressBar) {
                ((MessageProgressBar) view).setProgressColor(theme.getHintColor());
            }
            return true;
        }
        return super.applyTo(theme, flag, view);
    }

    @Override
    protected Object loadData(Object flag) {
        if (fromCloud) {
            Drive drive = getDriveService();
            // Without Drive an empty list is returned rather than null, so onDataLoaded still
            // hides the loading bar and shows the empty state.
            if (drive == null) {
                return new ArrayList<BackupFile>();
            }
            return BackupFiles.listDriveBackups(drive);
        }
        return BackupFiles.listLocalBackups();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object flag, Object result) {
        // The result is the list built by loadData.
        List<BackupFile> list = (List<BackupFile>) result;
        adapter.setItems(list);
        emptyView.updateState(list.size() == 0);
        // The clear button is shown only when there are backups to delete.
        clearButton.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup_text:
                if (!fromCloud) {
                    LocalBackup localBackup = LocalBackup.getInstance();
                    localBackup.startBackup(this);
                } else {
                    Drive drive = getDriveService();
                    if (drive == null) {
                        return;
                    }
                    // ClickThrottle drops rapid repeat taps so a single tap starts only one Drive
                    // backup.
                    if (ClickThrottle.allow()) {
                        DriveBackup.getInstance().startBackup(this, drive);
                    }
                }
                break;
            case R.id.backup_clear:
                // An empty list shows no_content instead of a delete dialog.
                if (adapter.getItemCount() == 0) {
                    ToastUtils.show(this, R.string.no_content);
                    return;
                }
                if (!fromCloud) {
                    // Local deletion passes a null Drive, which selects local files in the dialog.
                    NoteDialogs.showDeleteAllBackupsDialog(this, null);
                } else {
                    Drive drive = getDriveService();
                    if (drive != null) {
                        NoteDialogs.showDeleteAllBackupsDialog(this, drive);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up backups created or deleted on other screens.
        reloadBackupList();
    }

    @Override
    public void onEvent(Object event) {
        // Other event types are ignored.
        if (event instanceof RefreshEvent) {
            reloadBackupList();
        }
    }

    private class BackupFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<BackupFile> items = new ArrayList<>();
        private LayoutInflater inflater = getLayoutInflater();

        /**
         * Copies into the adapter's own list, so later changes to the passed list do not affect
         * it; null clears the list.
         */
        public void setItems(List<BackupFile> files) {
            items.clear();
            if (files != null) {
                items.addAll(files);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Theme defaults are reapplied on each bind because row views are recycled and may
            // have been styled under another theme.
            ThemeManager.getInstance().applyDefault(holder.itemView);
            BackupFileViewHolder baseViewHolder = (BackupFileViewHolder) holder;
            baseViewHolder.bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BackupFileViewHolder(inflater.inflate(R.layout.activity_backup_import_item, parent, false));
        }
    }


    private class BackupFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView timeText;
        private TextView sizeText;
        private TextView nameText;
        /**
         * Kept from bind so a tap opens the menu for the row's current file.
         */
        private BackupFile backupFile;

        public BackupFileViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.item_backup_file_time);
            sizeText = itemView.findViewById(R.id.item_backup_file_size);
            nameText = itemView.findViewById(R.id.item_backup_file_name);
            itemView.setOnClickListener(this);
        }

        public void bind(BackupFile item) {
            backupFile = item;
            timeText.setText(AppUtils.formatYearShort(item.getTime()));
            nameText.setText(item.getName());
            sizeText.setText(FileSizeFormatter.formatSize(BackupLocalActivity.this, item.getSize()));
        }

        @Override
        public void onClick(View v) {
            // Drive rows open the Drive menu with the remote file and its time; local rows open
            // the local menu with the File, so each row is treated by the screen's mode.
            if (fromCloud) {
                Drive drive = getDriveService();
                if (drive != null) {
                    NoteDialogs.showDriveBackupMenu(BackupLocalActivity.this, drive, backupFile.getDriveFile(), backupFile.getTime());
                }
                return;
            }
            NoteDialogs.showLocalBackupMenu(BackupLocalActivity.this, backupFile.getFile());
        }
    }

}
