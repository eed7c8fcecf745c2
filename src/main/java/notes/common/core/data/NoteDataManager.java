package notes.common.core.data;

import app.dao.NoteDao;
import app.dao.NoteWidgetDao;

import net.calrorex.notes.entity.Note;

/**
 * Note and widget access for the widget providers and the reminder worker, over the DAOs.
 */
public class NoteDataManager {
    private static volatile NoteDataManager instance;

    private NoteDataManager() {
    }

    public static NoteDataManager getInstance() {
        if (instance == null) {
            synchronized (NoteDataManager.class) {
                if (instance == null) {
                    instance = new NoteDataManager();
                }
            }
        }
        return instance;
    }

    public Note getNote(long noteId) {
        return NoteDao.getInstance().getNote(noteId);
    }

    public void updateNote(Note note) {
        NoteDao.getInstance().updateNote(note);
    }

    public void bindNoteToWidget(long noteId, int widgetId, int widgetType) {
        NoteWidgetDao.getInstance().createWidget(noteId, widgetId, widgetType);
    }

    /**
     * Drops the stored binding of a widget the launcher removed.
     */
    public void removeWidget(int widgetId) {
        NoteWidgetDao.getInstance().deleteWidget(widgetId);
    }
}
