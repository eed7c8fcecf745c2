/*
 * Converts entities from the old notes model into the new label, note and note-to-label map
 * objects. Folders become labels. Notes have their stored content parsed into old entities,
 * rebuilt as a list of rich-editor data entities, and serialized back to JSON. Folder links are
 * rebuilt from local id pairs, or from sync id pairs resolved against the given folders and notes.
 * Every method is static and stateless, and the list-returning methods return an empty list, never
 * null, on null or empty input.
 */
package app.database;

import com.prisario.oldnotes.editor.entity.BaseEntity;
import com.prisario.oldnotes.entity.NoteFolder;
import com.prisario.oldnotes.entity.NoteFolderPairs;
import com.prisario.oldnotes.entity.NoteSyncPairs;
import com.prisario.richeditorlibrary.editor.EntityType;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;

import app.notes.json.BaseEntityJson;
import app.common.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.entity.NoteMap;

/**
 * Converts entities from the old notes model into the net.calrorex.notes label, note and
 * note-to-label map types.
 */
public class NoteConverter {

    /**
     * The caller supplies sort, which is stored unchanged. Id, title and both dates are copied,
     * while lock and trash dates are zeroed and widget and cover fields cleared, so every
     * converted label starts unlocked, untrashed and without a cover.
     */
    public static Label toLabel(NoteFolder folder, int sort) {
        Label label = new Label();
        label.setId(folder.getId());
        label.setTitle(folder.getTitle());
        label.setCreatedDate(folder.getCreatedDate());
        label.setModifiedDate(folder.getModifiedDate());
        label.setLockDate(0L);
        label.setTrashDate(0L);
        label.setWidgetIds(null);
        label.setCoverId(0);
        label.setCoverPath(null);
        label.setSort(sort);
        return label;
    }

    /**
     * favoriteDate is applied only when the old note is a favorite; otherwise the favorite date is
     * 0.
     */
    public static net.calrorex.notes.entity.Note toRichNote(com.prisario.oldnotes.entity.Note note,
                                                          long favoriteDate) {
        Note richNote = new Note();
        richNote.setId(note.getId());
        richNote.setTitle(note.getTitle());

        // Element 0 is always a TEXT_TITLE entity holding the note title, so a note with no
        // parseable content still serializes to a one-entity list.
        ArrayList<DataEntity> dataEntityList = new ArrayList<>();
        // note title
        DataEntity titleEntity = new DataEntity(EntityType.TEXT_TITLE);
        titleEntity.setText(note.getTitle());
        dataEntityList.add(titleEntity);

        // The content string is parsed into old entities. A null or empty result skips the loop,
        // leaving only the title entity.
        List<BaseEntity> entities = BaseEntityJson.parseEntities(note.getContent());
        if (!CollectionUtils.isEmpty(entities)) {
            for (BaseEntity baseEntity : entities) {
                // Checks run in a fixed order: audio, image, video, divider, then the text kinds,
                // and the first match wins. Any entity matching none of them falls through to
                // plain TEXT.
                if (baseEntity.isAudio()) {
                    BaseEntity.AudioEntity audioEntity = baseEntity.audioEntity;
                    DataEntity dataEntity = new DataEntity(EntityType.AUDIO);
                    dataEntity.setMediaPath(baseEntity.getContent());
                    // A missing audio sub-entity yields a duration of 0 rather than failing.
                    dataEntity.setMediaDuration(audioEntity != null ? audioEntity.duration : 0L);
                    dataEntityList.add(dataEntity);
                } else if (baseEntity.isImage()) {
                    // One old image entity can hold several images, and each becomes its own IMAGE
                    // entity. For example, a list of three images adds three entries, and an empty
                    // or null list adds none.
                    List<BaseEntity.ImageEntity> imageEntityList = baseEntity.imageEntityList;
                    if (!CollectionUtils.isEmpty(imageEntityList)) {
                        for (BaseEntity.ImageEntity imageEntity : imageEntityList) {
                            DataEntity dataEntity = new DataEntity(EntityType.IMAGE);
                            dataEntity.setMediaPath(imageEntity.path);
                            dataEntity.setDoodlePath(imageEntity.penPath);
                            dataEntity.setDoodleBackground(imageEntity.doodleBg);
                            dataEntity.setDoodleSticker(imageEntity.doodleImage);
                            dataEntity.setMediaTimestamp(imageEntity.timestamp);
                            dataEntityList.add(dataEntity);
                        }
                    }
                } else if (baseEntity.isVideo()) {
                    // Videos expand one entity per item in the same way as images, carrying path,
                    // title and size.
                    List<BaseEntity.VideoEntity> videoEntityList = baseEntity.videoEntityList;
                    if (!CollectionUtils.isEmpty(videoEntityList)) {
                        for (BaseEntity.VideoEntity videoEntity : videoEntityList) {
                            DataEntity dataEntity = new DataEntity(EntityType.VIDEO);
                            dataEntity.setMediaPath(videoEntity.path);
                            dataEntity.setMediaTitle(videoEntity.title);
                            dataEntity.setMediaSize(videoEntity.size);
                            dataEntityList.add(dataEntity);
                        }
                    }
                } else if (baseEntity.isDivider()) {
                    DataEntity dataEntity = new DataEntity(EntityType.DIVIDER);
                    dataEntityList.add(dataEntity);
                } else {
                    DataEntity dataEntity;
                    // Within the text branch, a checklist test wins over numbered and bulleted
                    // lists. Whatever kind is chosen, the shared text fields set below are applied
                    // to it.
                    if (baseEntity.isCheckList()) {
                        dataEntity = new DataEntity(EntityType.TEXT_CHECK);
                        dataEntity.setChecked(baseEntity.isChecked());
                    } else if (baseEntity.isNumberList()) {
                        dataEntity = new DataEntity(EntityType.TEXT_NUM);
                        // The serial number is written to the public field directly, since no
                        // setter is used here.
                        dataEntity.number = baseEntity.getSerialNumber();
                    } else if (baseEntity.isPointList()) {
                        dataEntity = new DataEntity(EntityType.TEXT_POINT);
                    } else {
                        dataEntity = new DataEntity(EntityType.TEXT);
                    }
                    // These fields carry the editor state across: text with span info, cursor
                    // index, focus flag, alignment and indent count.
                    dataEntity.setText(baseEntity.getContent());
                    dataEntity.setSpan(baseEntity.getSpanInfo());
                    dataEntity.setCursor(baseEntity.getSelectIndex());
                    dataEntity.setHasFocus(baseEntity.isShouldFocus());
                    dataEntity.textAlign = baseEntity.textAlign;
                    dataEntity.indentCount = baseEntity.indentCount;
                    dataEntityList.add(dataEntity);
                }
            }
        }
        // The whole entity list is serialized into the note's data with data version 1.
        richNote.setData(NoteRawJsonUtil.toJson(dataEntityList));
        richNote.setDataVersion(1);

        richNote.setCreatedDate(note.getCreatedDate());
        richNote.setModifiedDate(note.getModifiedDate());
        richNote.setLockDate(note.getLockDate());
        richNote.setTrashDate(note.getTrashDate());
        richNote.setArchiveDate(note.getArchiveDate());
        richNote.setPinDate(note.getPinDate());
        richNote.setFavoriteDate(note.isFavorite() ? favoriteDate : 0L);

        richNote.setAlertDate(note.getAlertDate());
        richNote.setRepeatType(note.getRepeatType());
        richNote.setFontName(note.getFontName());

        // The old background color id becomes the cover id, and the custom path becomes the cover
        // path.
        richNote.setCoverId(note.getBgColorId());
        richNote.setCoverPath(note.getCustomPath());
        richNote.setSort(note.getCustomSort());
        richNote.setSyncId(note.getSyncId());
        return richNote;
    }

    /**
     * Each pair maps directly to a NoteMap, with its folder id as label id and its note id
     * unchanged. No lookup or filtering is done, so duplicate pairs stay duplicated.
     */
    public static List<NoteMap> toNoteMaps(List<NoteFolderPairs> pairs) {
        List<NoteMap> noteMaps;
        if (!CollectionUtils.isEmpty(pairs)) {
            noteMaps = new ArrayList<>(pairs.size());
            for (NoteFolderPairs pair : pairs) {
                NoteMap noteMap = new NoteMap();
                noteMap.setLabelId(pair.getFolderId());
                noteMap.setNoteId(pair.getNoteId());
                noteMaps.add(noteMap);
            }
        } else {
            noteMaps = new ArrayList<>();
        }
        return noteMaps;
    }

    /**
     * Resolves sync-id links into local-id maps. An empty or null folders, notes or pairs list
     * returns an empty list at once.
     */
    public static List<NoteMap> buildNoteMaps(
            List<NoteFolder> folders,
            List<com.prisario.oldnotes.entity.Note> notes,
            List<NoteSyncPairs> pairs) {
        List<NoteMap> noteMaps;
        if (CollectionUtils.isEmpty(folders) ||
                CollectionUtils.isEmpty(notes) ||
                CollectionUtils.isEmpty(pairs)) {
            noteMaps = new ArrayList<>();
        } else {
            noteMaps = new ArrayList<>(pairs.size());
            if (!pairs.isEmpty()) {
                // sync id -> local id
                Map<Object, Long> folderMap = new HashMap<>();
                Map<Object, Long> noteMap = new HashMap<>();
                for (NoteFolder folder : folders) {
                    folderMap.put(folder.getSyncId(), folder.getId());
                }
                for (com.prisario.oldnotes.entity.Note note : notes) {
                    noteMap.put(note.getSyncId(), note.getId());
                }
                for (NoteSyncPairs pair : pairs) {
                    Long noteId = noteMap.get(pair.getNoteSyncId());
                    Long folderId = folderMap.get(pair.getFolderSyncId());
                    // A pair is kept only when both sync ids resolve to a positive local id. For
                    // example, if the note sync id resolves to 9 and the folder sync id to 5, a
                    // map with label 5 and note 9 is added; an unknown id or an id of 0 drops the
                    // pair.
                    if (noteId != null && noteId > 0) {
                        if (folderId != null && folderId > 0) {
                            NoteMap map = new NoteMap();
                            map.setLabelId(folderId);
                            map.setNoteId(noteId);
                            noteMaps.add(map);
                        }
                    }
                }
            }
        }
        return noteMaps;
    }

    /**
     * Sorts the given list in place by ascending created date and returns that same list, or a new
     * empty list for null. Collections.sort is stable, so folders with equal dates keep their
     * input order.
     */
    public static List<NoteFolder> sortFoldersByCreated(List<NoteFolder> folders) {
        if (folders == null) {
            folders = new ArrayList<>();
        }
        if (folders.isEmpty()) {
            return folders;
        }
        Collections.sort(folders, new Comparator<NoteFolder>() {
            @Override
            public int compare(NoteFolder o1, NoteFolder o2) {
                return Long.compare(o1.getCreatedDate(), o2.getCreatedDate());
            }
        });
        return folders;
    }
}
