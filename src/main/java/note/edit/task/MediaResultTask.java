/*
 * Inserts selected videos into the editor. On TIRAMISU and later the constructor collects URIs
 * from the Intent; on earlier versions it reads a single path from KEY_MEDIA_DATA. run repeats the
 * same version check, so it handles the list the constructor filled. Both branches show loading,
 * copy asynchronously, insert any copied items as videos and then hide loading.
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
import file.importer.PathListCopier;
import file.importer.UriListCopier;

public class MediaResultTask extends NoteEditTask {
    private final List<String> paths = new ArrayList<>();
    private final List<Uri> uris = new ArrayList<>();

    public MediaResultTask(NoteEditActivity activity, RichTextEditor editor, Intent data) {
        super(activity, editor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            uris.addAll(UriUtils.getUris(data));
        } else {
            String path = data.getStringExtra("KEY_MEDIA_DATA");
            // A missing extra leaves paths empty, and handlePaths still hands that empty list to
            // the copier.
            if (path != null) {
                paths.add(path);
            }
        }
    }

    public void handlePaths(List<String> paths) {
        activity.showLoading(true);
        PathListCopier.copyAsync(activity, paths, copiedPaths -> {
            // When nothing was copied, the insert is skipped, but loading is still hidden below.
            if (!copiedPaths.isEmpty()) {
                editor.insertVideos(copiedPaths);
            }
            activity.showLoading(false);
        });
    }

    public void handleUris(List<Uri> uris) {
        activity.showLoading(true);
        UriListCopier.copyAsync(activity, uris, copiedUris -> {
            if (!copiedUris.isEmpty()) {
                editor.insertVideos(copiedUris);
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
