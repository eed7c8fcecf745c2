package file.importer;

import android.content.Context;
import android.net.Uri;

import androidx.core.util.Consumer;

import com.prisario.richeditorlibrary.editor.entity.VideoEntity;

import java.util.ArrayList;
import java.util.List;

import app.executor.MainThreadHandler;
import app.executor.ThreadPools;
import importer.VideoImporter;

/**
 * Copies videos given by content uri into the app on the IO thread. Failed copies are dropped;
 * the (possibly empty) list goes to callback on the main thread.
 */
public class UriListCopier {

    public static void copyAsync(final Context context, final List<Uri> uris, final Consumer<List<VideoEntity>> callback) {
        Context appContext = context.getApplicationContext();
        ThreadPools.getIoExecutor().execute(() -> {
            List<VideoEntity> videos = new ArrayList<>();
            for (Uri uri : uris) {
                VideoEntity video = VideoImporter.importVideo(appContext, uri);
                if (video != null) {
                    videos.add(video);
                }
            }
            MainThreadHandler.getInstance().post(() -> callback.accept(videos));
        });
    }
}
