/*
 * Performs one sync run on a worker thread. It marks the backup folder with a new transaction id
 * and watches that folder through FileWatcher. It then either merges with the cloud config or
 * uploads local changes. Progress runs from 0 to 50 while downloading and from 50 to 100 while
 * uploading and deleting. sync fills backupFolder and cloudFiles before uploadChanges and
 * downloadFiles read them. Any error ends in a state-1 notification with a code, and watching
 * stops in finally.
 */
package app.cloudsync;

import android.content.Context;
import android.util.Log;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import app.backup3.NoteMediaPaths;
import app.common.EventBus;
import app.events.LabelsChangedEvent;
import app.prefs.store.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.calrorex.notes.model.backup.entity.CloudSyncConfig;
import net.calrorex.notes.model.backup.entity.LocalConfig;

public class SyncTask {

    private FileWatcher session;
    private Drive drive;
    private File backupFolder;
    private List<File> cloudFiles;
    private final BackupDbSync localConfigStore;
    private Context context;

    public SyncTask(Context context, Drive drive) {
        this.context = context;
        this.drive = drive;
        this.session = new FileWatcher(drive);
        this.localConfigStore = new BackupDbSync();
    }

    /**
     * Order: media uploads first, then the config with the new revision, then the local copy and
     * the stored revision, and deletions last. A run stopped during deletes keeps the committed
     * revision and only leaves extra cloud files.
     */
    private void uploadChanges(File configFile, long localRevision) {

        LocalConfig localConfig = localConfigStore.loadLocalConfig();
        if (localConfig == null) {
            throw new SyncException(Integer.MAX_VALUE);
        }

        CloudSyncConfig cloudSyncConfig = localConfigStore.buildCloudConfig(localConfig);
        cloudSyncConfig.setRevision(localRevision);

        int progress = 0;

        session.checkFailure();

        List<SyncEntry> uploadFiles = new ArrayList<>();
        List<File> deletedFiles = new ArrayList<>();
        // The cloud config being built stands in for diffFiles' LocalConfig parameter, so the plan
        // matches the config that is about to be uploaded.
        SyncPlanner.diffFiles(cloudSyncConfig, cloudFiles, uploadFiles, deletedFiles);
        Log.v("CloudSyncTag", "uploadFile count:" + uploadFiles.size()
                + ", deletedFile count:" + deletedFiles.size());

        int size = uploadFiles.size() + deletedFiles.size();

        // the counter runs on through uploads and deletions
        int count = 0;
        if (!uploadFiles.isEmpty()) {
            for (SyncEntry entry : uploadFiles) {
                session.checkFailure();
                String fileName = SyncPlanner.buildFileName(entry.name, entry.type);
                Log.v("CloudSyncTag", "uploading: " + entry.name);
                count++;
                // Example: 3 uploads and 1 delete give a size of 4, so the uploads report 62, 75
                // and 87 and the delete reports 100.
                progress = (int) (count * 50f / size) + 50;
                SyncManager.notifyProgress(0, progress);
                DriveFileHelper.uploadFile(drive, backupFolder, entry.path, fileName, "application/octet-stream");
            }
        }

        session.checkFailure();

        // 更新配置
        File bakFile = DriveHelper.uploadConfigFile(drive, backupFolder, configFile, cloudSyncConfig);
        if (bakFile == null) {
            throw new SyncException(1);
        }

        DriveHelper.writeLocalConfig(cloudSyncConfig);

        AppSettings.getInstance().setLocalRevision(localRevision);

        if (deletedFiles.isEmpty()) {
            return;
        }

        for (File file : deletedFiles) {
            // A failed session ends the deletes with a plain return, so sync still goes on to
            // report success.
            if (session.hasFailed()) {
                return;
            }
            count++;
            progress = (int) (count * 50f / size) + 50;
            SyncManager.notifyProgress(0, progress);
            DriveFileHelper.deleteFile(drive, file);
        }
    }

    /**
     * Downloads missing or resized media into the paths given by the relocated cloud config, then
     * reports 50 and pauses for half a second. Example: 2 downloads report 25, then 50.
     */
    private void downloadFiles(CloudSyncConfig cloudSyncConfig) throws InterruptedException {

        HashMap<SyncEntry, File> files = SyncPlanner.getFilesToDownload(cloudSyncConfig, cloudFiles);
        Log.v("CloudSyncTag", "download count: " + files.size());
        if (!files.isEmpty()) {
            int progress = 0;
            Set<SyncEntry> entrySet = files.keySet();
            int index = 0;
            for (SyncEntry entry : entrySet) {
                session.checkFailure();
                Log.v("CloudSyncTag", "downloading: " + entry.name);
                index++;
                progress = (int) (index * 50f / entrySet.size());
                SyncManager.notifyProgress(0, progress);
                File cloudFile = files.get(entry);
                DriveFileHelper.downloadFile(drive, cloudFile, entry.path);
            }
        }

        SyncManager.notifyProgress(0, 50);
        Thread.sleep(500);
    }

    public void sync() {
        // Reported for any exception other than a SyncException, including an interrupted sleep.
        int code = Integer.MAX_VALUE;
        try {
            List<File> files = DriveFileHelper.listAppFiles(drive);
            if (files == null) {
                throw new SyncException(1);
            }
            Log.v("CloudSyncTag", "cloud file count:" + files.size());
            // 备份目录使用app-data-folder共享
            backupFolder = DriveHelper.findBackupFolder(files);
            // A new id on each run, written into the folder description and given to the watcher.
            String transactionId = UUID.randomUUID().toString();
            File bakFile = null;
            if (backupFolder != null) {
                // 更新目录描述
                boolean okay = DriveHelper.updateFolderDescription(drive, backupFolder, transactionId);
                if (!okay) {
                    throw new SyncException(1);
                }
                // The config is looked for only in an existing folder. A newly created folder
                // leaves bakFile null, so a full upload follows.
                bakFile = DriveHelper.findConfigFile(files, backupFolder);
            } else {
                // 创建目录
                backupFolder = DriveHelper.createBackupFolder(drive, transactionId);
                if (backupFolder == null) {
                    throw new SyncException(1);
                }
            }

            session.startWatching(backupFolder, transactionId);

            cloudFiles = DriveHelper.listMediaFiles(files, backupFolder, bakFile);

            session.checkFailure();

            long localRevision = AppSettings.getInstance().getLocalRevision();

            boolean needUpload = true;
            // 解析backup_sync_config.json
            CloudSyncConfig cloudSyncConfig = DriveHelper.readJsonFile(drive, bakFile,
                    CloudSyncConfig.class);
            long cloudRevision = 0;
            if (cloudSyncConfig != null) {
                session.checkFailure();
                // 低版本客户端不可重写
                if (cloudSyncConfig.getVersion() > localConfigStore.getLatestVersion()) {
                    throw new SyncException(3);
                }
                cloudRevision = cloudSyncConfig.getRevision();
                Log.v("CloudSyncTag", "localRevision = " + localRevision
                        + ", cloudRevision = " + cloudRevision);
                LocalConfig localConfig = localConfigStore.loadLocalConfig();
                if (localConfig == null) {
                    throw new SyncException(Integer.MAX_VALUE);
                }
                // 旧版本的配置文件
                CloudSyncConfig oldCloudSyncConfig = DriveHelper.readLocalConfig();
                session.checkFailure();
                // The upgrade and the path relocation run before downloadFiles, so
                // getFilesToDownload sees the relocated paths.
                localConfigStore.upgradeConfig(cloudSyncConfig);
                NoteMediaPaths.relocateNotePaths(cloudSyncConfig.getNotes());
                NoteMediaPaths.relocateCoverPaths(cloudSyncConfig.getCovers());
                downloadFiles(cloudSyncConfig);

                session.checkFailure();

                // 0 means nothing is uploaded. 2 uploads with the cloud revision and posts a
                // labels-changed event. Any other value uploads with the local revision plus one.
                int code1 = localConfigStore.compareConfigs(oldCloudSyncConfig, cloudSyncConfig, localConfig);
                Log.v("CloudSyncTag", "mergeCode = " + code1);
                if (code1 != 0) {
                    long revision = localRevision + 1;
                    if (code1 == 2) {
                        revision = cloudSyncConfig.getRevision();
                        EventBus.getInstance().notifyStart();
                        EventBus.getInstance().post(new LabelsChangedEvent());
                    }
                    uploadChanges(bakFile, revision);
                }
                // Once a cloud config has been read, the unconditional upload below is skipped
                // whatever the merge result.
                needUpload = false;
            }
            if (needUpload) {
                uploadChanges(bakFile, localRevision + 1);
            }
            // On success, reports 100, pauses, records the sync time, then switches to state 1
            // with progress 0.
            SyncManager.notifyProgress(0, 100);
            Thread.sleep(500);
            Log.v("CloudSyncTag", "sync-end");
            AppSettings.getInstance().setLastSyncTime(System.currentTimeMillis());
            SyncManager.notifyProgress(1, 0);
        } catch (Exception e) {
            Log.v("CloudSyncTag", "sync.err = " + e);
            if (e instanceof SyncException) {
                code = ((SyncException) e).getCode();
            }
            SyncManager.notifyProgress(1, code);
        } finally {
            session.stopWatching();
        }
    }
}
