/*
 * Turns JSON arrays into lists of folder and note entities, one method per entity type. Each
 * method reads every array element as an object and copies fixed single-letter keys onto setters.
 * Both follow the same failure rule: a JSONException is printed and the list built so far is
 * returned. A bad element therefore shortens the result instead of failing the call.
 */
package notes.support;

import com.prisario.oldnotes.entity.Note;
import com.prisario.oldnotes.entity.NoteFolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteJsonParser {

    /**
     * Every element needs keys "a" through "e" with convertible values, and a missing or mistyped
     * key throws at that element. Example: if the second of three elements lacks "e", the result
     * holds only the first folder.
     */
    public static List<NoteFolder> parseFolders(String json) {
        List<NoteFolder> noteFolders = new ArrayList<>();
        try {
            JSONObject jsonObject;
            NoteFolder folder;
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                folder = new NoteFolder();
                folder.setId(jsonObject.getLong("a"));
                folder.setTitle(jsonObject.getString("b"));
                folder.setCreatedDate(jsonObject.getLong("c"));
                folder.setModifiedDate(jsonObject.getLong("d"));
                folder.setCount(jsonObject.getInt("e"));
                noteFolders.add(folder);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return noteFolders;
    }

    /**
     * Every element needs all twelve keys "a" through "l", and "l" must read as a boolean. As with
     * folders, parsing stops at the first bad element and earlier notes are kept.
     */
    public static List<Note> parseNotes(String json) {
        List<Note> notes = new ArrayList<>();
        try {
            JSONObject jsonObject;
            Note note;
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                note = new Note();
                note.setId(jsonObject.getLong("a"));
                note.setFolderId(jsonObject.getLong("b"));
                note.setTitle(jsonObject.getString("c"));
                note.setContent(jsonObject.getString("d"));
                note.setCreatedDate(jsonObject.getLong("e"));
                note.setModifiedDate(jsonObject.getLong("f"));
                note.setAlertDate(jsonObject.getLong("g"));
                note.setType(jsonObject.getInt("h"));
                note.setBgColorId(jsonObject.getInt("i"));
                note.setWidgetId(jsonObject.getInt("j"));
                note.setWidgetType(jsonObject.getInt("k"));
                note.setListMode(jsonObject.getBoolean("l"));
                notes.add(note);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notes;
    }
}
