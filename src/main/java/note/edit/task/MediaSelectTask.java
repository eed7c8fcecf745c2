/*
 * Inserts selected images into the editor. On TIRAMISU and later the constructor collects URIs
 * from the Intent; on earlier versions it takes the KEY_MEDIA_DATA string list. run repeats the
 * same version check, so it handles whichever input was read. Both paths show loading, copy
 * asynchronously, insert any copied image paths and then hide loading.
 */
package note.edit.task;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.prisario.richeditorlibrary.editor.RichTextEditor;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.NoteEditActivity;

import file.importer.UriUtils;
import file.importer.ImagePathCopier;
import file.importer.UriImageCopier;

public class MediaSelectTask extends NoteEditTask {
    private final List<String> paths;
    private final List<Uri> uris = new ArrayList<>();

    public MediaSelectTask(NoteEditActivity activity, RichTextEditor editor, Intent data) {
        super(activity, editor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The final field must be assigned on both branches, so it gets an empty list here.
            paths = new ArrayList<>();
            uris.addAll(UriUtils.getUris(data));
        } else {
            // On this branch paths is the list exactly as the extra returns it, with no empty
            // default.
            paths = data.getStringArrayListExtra("KEY_MEDIA_DATA");
        }
    }

    public void handlePaths(List<String> paths) {
        activity.showLoading(true);
        ImagePathCopier.copyImagePathsAsync(activity, paths, copiedPaths -> {
            if (!copiedPaths.isEmpty()) {
                editor.insertImages(copiedPaths);
            }
            // Loading is hidden after the insert, and also when the copy returned nothing.
            activity.showLoading(false);
        });
    }

    public void handleUris(List<Uri> uris) {
        activity.showLoading(true);
        UriImageCopier.copyImageUrisAsync(activity, uris, copiedPaths -> {
            if (!copiedPaths.isEmpty()) {
                editor.insertImages(copiedPaths);
            }
            activity.showLoading(false);
        });
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            handleUris(uris);
        } else {
            handlePaths(paths);
        }
    }
}
