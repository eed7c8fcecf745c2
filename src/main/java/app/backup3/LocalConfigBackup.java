/*
 * Backs up and restores labels, notes and covers as one JSON string followed by the media files
 * they reference. Reading either converts an older stream through the legacy reader or parses the
 * JSON, moves media paths into the current storage directories and unpacks the files; both
 * branches then run the version upgrade steps. applyData merges the result in one transaction,
 * inserting only rows not already present. Progress runs 10–20 for the JSON, 20–90 for the files
 * and 95 before commit.
 */
package app.backup3;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.util.DbUtils;
import util.FileUtils;
import app.util.Logger2;

import app.backup.BackupVersion21;
import app.backup2.BackupMerger;
import app.backup2.LocalConfigReader;
import app.common.CollectionUtils;
import app.common.JsonUtils;
import app.dao.BaseDao;
import app.dao.LabelDao;
import app.dao.NoteDao;
import app.database.upgrade.DbManager;

import notes.backup.LocalConfigConverter;
import notes.backup.NoOpConfigStepA;
import notes.backup.NoOpConfigStepB;
import notes.backup.RichTextNoteConverter;
import notes.backup.ShowDateNormalizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.calrorex.notes.entity.Cover;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.model.backup.entity.BindLabel;
import net.calrorex.notes.model.backup.entity.LocalConfig;
import net.calrorex.notes.model.backup.entity.NoteBak;

/**
 * 新版本纯本地配置备份实现，支持旧版本兼容读取。
 *
 */
public class LocalConfigBackup extends BackupStream<LocalConfig, BackupVersion21.BackupVersion21Data> {
    private LocalConfigReader reader = new LocalConfigReader();

    /**
     * 创建 LocalConfigBackup 实例。
     *
     */
    public LocalConfigBackup(BackupCallback callback) {
        super(callback);
    }

    /**
     * 把旧格式备份数据转换为本地配置。
     *
     */
    @Deprecated
    protected LocalConfig legacyUpgrade(BackupVersion21.BackupVersion21Data backupXml) {
        Logger2.log("BackupVersionNew", "BackupVersionNew.onUpgrade");
        return LocalConfigConverter.buildConfig(backupXml);
    }

    /**
     * 返回当前本地配置备份格式对应的版本号。
     *
     * @return 返回本地配置备份格式版本号。
     */
    @Override
    public int getVersion() {
        // Written as the first four bytes of every backup and used as the newest version
        // restoreFrom accepts.
        return 2600001;
    }

    /**
     * 把当前本地配置导出成 JSON 和附件文件，完成新格式备份。
     *
     */
    @Override
    public void writeData(OutputStream ous) throws IOException {
        // 读取配置并写入 JSON
        LocalConfig config = reader.loadLocalConfig();
        String json = JsonUtils.getGson().toJson(config);
        reportProgress(10);
        BackupStreamUtils.writeString(ous, json);
        reportProgress(20);

        // 收集所有文件（笔记内容中的多媒体文件 + 分组封面图片）
        LinkedHashSet<String> mediaPaths = NoteMediaPaths.collectMediaPaths(config.getNotes());
        // Cover paths go into the same set, so a path used by both a note and a cover is written
        // once.
        mediaPaths.addAll(NoteMediaPaths.collectCoverPaths(config.getCovers()));

        // 依次写入每个文件
        int count = 0;
        for (String filePath : mediaPaths) {
            count += 1;
            // Spreads the files over 20–90: with 4 files the reports are 37, 55, 72 and 90, since
            // 70·count/size is truncated. Reporting before each write also checks for cancellation
            // once per file.
            reportProgress(20 + (int) ((70f * count) / mediaPaths.size()));
            BackupStreamUtils.writeFile(ous, filePath, this);
        }
        reportProgress(90);
    }

    private void upgradeConfig(LocalConfig config, int version) {
        // Each step runs when the backup is older than its threshold, in ascending order: a backup
        // at 2300002 gets only the last two steps, and one at getVersion gets none.
        if (version < 2300001) {
            new ShowDateNormalizer().apply(config);
        }

        if (version < 2300002) {
            new NoOpConfigStepA().apply(config);
        }

        if (version < 2500001) {
            new NoOpConfigStepB().apply(config);
        }

        if (version < 2600001) {
            new RichTextNoteConverter().apply(config);
        }
    }

    /**
     * 把备份中的标签、笔记和封面数据按去重规则还原到本地数据库。
     *
     */
    @Override
    protected void applyData(LocalConfig config) {
        List<Label> labels = CollectionUtils.emptyIfNull(config.getLabels());
        List<NoteBak> notes = CollectionUtils.emptyIfNull(config.getNotes());
        List<Cover> covers = CollectionUtils.emptyIfNull(config.getCovers());
        if (labels.isEmpty() && notes.isEmpty() && covers.isEmpty()) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = DbManager.getInstance().open();
            db.beginTransaction();

            List<Label> existLabelList = reader.queryLabels(db);
            List<Note> existNoteList = reader.queryAllNotes(db);
            List<Cover> existCoverList = reader.queryCovers(db);

            long maxLabelSort = LabelDao.getMaxLabelId(db, 0L);
            long maxNoteSort = NoteDao.getMaxNoteId(db, 0L);
            // New rows get ids after the current maximum: a highest label id of 7 gives the first
            // new label 8, and a maximum of zero or less starts at 1. Backup ids are replaced, so
            // note-label links are rebuilt by title below.
            maxLabelSort = maxLabelSort > 0 ? maxLabelSort + 1 : 1;
            maxNoteSort = maxNoteSort > 0 ? maxNoteSort + 1 : 1;

            Map<String, Label> existLabelMap = BackupMerger.labelsByTitle(existLabelList);
            for (Label label : labels) {
                // Labels match by title; inserted ones join the map, so a repeated title later in
                // the backup is skipped and notes can bind to labels just added.
                if (!existLabelMap.containsKey(label.getTitle())) {
                    label.setId(maxLabelSort++);
                    ContentValues values = BaseDao.labelToValues(label);
                    values.put("_id", label.getId());
                    long ret = db.insert("labels", null, values);
                    if (ret != -1) {
                        existLabelMap.put(label.getTitle(), label);
                    } else {
                        Log.w("BackupVersionNew", "insert label error: title: " + label.getTitle());
                    }
                }
            }

            Map<String, Note> existNoteMap = BackupMerger.notesBySyncId(existNoteList);
            for (NoteBak note : notes) {
                // Notes match by sync id; one already present is left untouched, labels included.
                if (existNoteMap.get(note.getSyncId()) == null) {
                    note.setId(maxNoteSort++);
                    ContentValues values = BaseDao.noteToValues(note);
                    values.put("_id", note.getId());
                    long ret = db.insert("notes2", null, values);
                    if (ret != -1) {
                        List<BindLabel> labelList = note.getLabels();
                        if (!labelList.isEmpty()) {
                            for (BindLabel bindLabel : labelList) {
                                // A binding whose title matches no existing or inserted label is
                                // dropped; matched labels supply their local id.
                                Label label = existLabelMap.get(bindLabel.getTitle());
                                if (label != null) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("label_id", label.getId());
                                    cv.put("note_id", note.getId());
                                    cv.put("sort", bindLabel.getSort());
                                    db.insert("note_maps", null, cv);
                                }
                            }
                        }
                    } else {
                        Log.w("BackupVersionNew", "insert note error: id: " + note.getId() + ", syncId: " + note.getSyncId());
                    }
                } else {
                    Logger2.log("BackupVersionNew", "note: " + note.getSyncId() + " 已存在，无需插入");
                }
            }

            Map<String, Cover> existCoverMap = BackupMerger.coversByKey(existCoverList);
            long createdDate = System.currentTimeMillis();
            for (Cover cover : covers) {
                String key = cover.getType() + cover.getPath();
                if (!existCoverMap.containsKey(key)) {
                    // Cover keys join type and path into one string; created dates step by one
                    // millisecond per inserted cover so each is distinct.
                    cover.setCreatedDate(createdDate++);
                    db.insert("covers", null, BaseDao.coverToValues(cover));
                }
            }
            // Reported inside the transaction, so a cancellation here throws before
            // setTransactionSuccessful and the transaction is never marked successful.
            reportProgress(95);
            db.setTransactionSuccessful();
        } finally {
            DbUtils.endTransaction(db);
            DbManager.getInstance().close();
        }
    }


    @Override
    public LocalConfig readData(InputStream ins, int version) throws IOException {
        LocalConfig config;
        // Older streams are read wholly by the BackupVersion21 reader and converted, skipping the
        // JSON and file steps below.
        if (version < 2200001) {
            config = legacyUpgrade(new BackupVersion21(callback).readData(ins, version));
            // With getVersion at 2600001 this check always holds, so converted data also passes
            // through every applicable upgrade step.
            if (2200001 < getVersion()) {
                upgradeConfig(config, version);
            }
            return config;
        }
        // The JSON was written as a length-prefixed string, so the entry-name reader reads it
        // back.
        String json = BackupStreamUtils.readEntryName(ins);
        reportProgress(10);
        config = JsonUtils.getGson().fromJson(json, LocalConfig.class);
        reportProgress(15);
        // Paths are rewritten before applyData, so inserted notes and covers point into this
        // device's storage directories.
        NoteMediaPaths.relocateNotePaths(config.getNotes());
        NoteMediaPaths.relocateCoverPaths(config.getCovers());
        reportProgress(20);

        LinkedHashSet<String> mediaPaths = NoteMediaPaths.collectMediaPaths(config.getNotes());
        LinkedHashSet<String> coverPaths = NoteMediaPaths.collectCoverPaths(config.getCovers());
        int totalCount = mediaPaths.size() + coverPaths.size();
        // Files unpack under the root path by their stored "dir/name" entries; the listener maps
        // the running entry count onto 20–90 of totalCount, and stays silent when there are no
        // paths.
        BackupStreamUtils.restoreFilesWithProgress(ins, FileUtils.getRootPath(), this, (i) -> {
            if (totalCount > 0) {
                reportProgress(20 + (int) ((70f * i) / totalCount));
            }
        });

        upgradeConfig(config, version);
        reportProgress(90);
        return config;
    }
}
