package share;

import com.prisario.richeditorlibrary.editor.NoteExporter;
import com.prisario.richeditorlibrary.editor.RichTextEditor;

import app.common.AppStorage;
import app.common.AppUtils;
import app.print.NotePrinter;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Note;

/**
 * The editor's export choices. Files are named "QuickNotes_" + a timestamp: the text goes to the
 * export folder, the picture to the public pictures folder, the PDF through the print service.
 */
public class ExportHelper {

    public static void exportPdf(NoteEditActivity activity, Note note) {
        NotePrinter.print(activity, note, "QuickNotes_" + AppUtils.createTimestampName() + ".pdf");
    }

    public static void exportTxt(NoteEditActivity activity, RichTextEditor editor, Note note) {
        String path = AppStorage.getExportDir() + "QuickNotes_" + AppUtils.createTimestampName() + ".txt";
        NoteExporter.exportAsText(activity, editor, note, path);
    }

    public static void exportImage(NoteEditActivity activity, RichTextEditor editor, Note note) {
        String name = "QuickNotes_" + AppUtils.createTimestampName();
        // Pictures go where the media store accepts them, like the program's other saved images.
        NoteExporter.exportAsPicture(activity, editor, note, AppStorage.getQuickNotesPublicFile(name + ".jpg"), name);
    }
}
