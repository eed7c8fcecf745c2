/*
 * Turns legacy folders and notes held in a LocalConfig into labels and NoteBak backups, and links
 * them through note maps. buildConfig starts from version-21 backup data, while prepareConfig
 * derives the maps from the config's own folder, note and pair lists. Both end in convertConfig,
 * which writes the results back with setNotes and setLabels, so the folder and note lists must
 * already be set when it runs.
 */
package notes.backup;

import app.backup.BackupVersion21;

import app.backup2.BackupMerger;

import app.database.NoteConverter;

import com.prisario.oldnotes.entity.Note;
import com.prisario.oldnotes.entity.NoteFolder;

import app.common.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.NoteMap;
import net.calrorex.notes.model.backup.entity.LocalConfig;
import net.calrorex.notes.model.backup.entity.NoteBak;

public class LocalConfigConverter extends BackupConfigStep {

    public static LocalConfig buildConfig(BackupVersion21.BackupVersion21Data data) {

        LocalConfig config = new LocalConfig();

        config.setNoteList(data.notes);
        config.setFolderList(data.folders);

        LocalConfigConverter converter = new LocalConfigConverter();
        // The version-21 pairs are turned into note maps here, since the new config holds no pair
        // list of its own.
        converter.convertConfig(config, NoteConverter.toNoteMaps(data.pairs));

        return config;
    }

    public void prepareConfig(LocalConfig config) {

        List<NoteMap> maps = NoteConverter.buildNoteMaps(config.getFolderList(), config.getNoteList(), config.getPairsList());

        convertConfig(config, maps);
    }

    public void convertConfig(LocalConfig config, List<NoteMap> noteMaps) {

        List<NoteFolder> folderList = CollectionUtils.emptyIfNull(config.getFolderList());
        List<Note> noteList = CollectionUtils.emptyIfNull(config.getNoteList());

        // The loop below numbers labels by their position in folderList after this call, so the
        // creation-date order decides each label's index: the first folder gets 0, the second 1.
        NoteConverter.sortFoldersByCreated(folderList);

        List<Label> labelList = new ArrayList<>();

        for (int index = 0; index < folderList.size(); ++index) {

            NoteFolder folder = folderList.get(index);
            Label label = NoteConverter.toLabel(folder, index);

            labelList.add(label);
        }

        List noteBackups = new ArrayList<>();
        // Read once, so every note converted in this pass gets the same timestamp.
        long currentTime = System.currentTimeMillis();

        for (Note note : noteList) {

            net.calrorex.notes.entity.Note richNote = NoteConverter.toRichNote(note, currentTime);
            net.calrorex.notes.entity.Note noteBak = new NoteBak();
            noteBak.copy(richNote);

            noteBackups.add(noteBak);
        }

        // Runs only after both lists are full, since the merger needs every label and backup note
        // to apply the maps.
        BackupMerger.mergeLabels(labelList, noteBackups, noteMaps);

        config.setNotes(noteBackups);
        config.setLabels(labelList);
    }
}
