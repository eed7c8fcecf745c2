package file.importer;

import android.content.Context;

import androidx.core.util.Consumer;

import com.prisario.richeditorlibrary.editor.entity.VideoEntity;

import java.util.ArrayList;
import java.util.List;

import app.executor.MainThreadHandler;
import app.executor.ThreadPools;
import importer.VideoImporter;

/**
 * Copies videos given by path into the app on the IO thread. Failed copies are dropped; the
 * (possibly empty) list goes to callback on the main thread.
 */
public class PathListCopier {

    public static void copyAsync(final Context context, final List<String> paths, final Consumer<List<VideoEntity>> callback) {
        ThreadPools.getIoExecutor().execute(() -> {
            List<VideoEntity> videos = new ArrayList<>();
            for (String path : paths) {
                VideoEntity video = VideoImporter.importPath(path);
                if (video != null) {
                    videos.add(video);
                }
            }
            MainThreadHandler.getInstance().post(() -> callback.accept(videos));
        });
    }
}
