package app.resource;

import android.app.Activity;

import java.io.File;
import java.util.Collections;

import download.DownloadListener;
import download.DownloadManager;
import download.DownloadRequest;
import notes.resource.ResourceUpdater;
import util.FileUtils;

/**
 * Download state and download of one store font zip, tagged by its URL.
 */
public class FontChecker {

    /**
     * 1 or 2 while the zip is queued or downloading, 3 once it is saved, else 0.
     */
    public static int getState(String url, String savePath) {
        int state = DownloadManager.getRunningState(url);
        if (state != 0) {
            return state;
        }
        return FileUtils.exists(savePath) ? 3 : 0;
    }

    public static int getStatus(String url, String savePath) {
        return getState(url, savePath);
    }

    /**
     * With overwrite a zip already at savePath is fetched again.
     */
    public static void download(String url, String savePath, boolean overwrite, DownloadListener listener) {
        if (overwrite) {
            FileUtils.delete(new File(savePath));
        }
        DownloadRequest request = new DownloadRequest()
                .setUpdateUrl(url)
                .setKeyWords(Collections.singletonList(url))
                .setUrlSource(key -> key)
                .setKeySource(key -> savePath)
                .setListener(listener);
        DownloadManager.start(request);
    }

    /**
     * Result code 2: the font is not served for this app version, so an update is offered.
     */
    public static void handleDownloadError(Activity activity) {
        ResourceUpdater.showUpdateDialog(activity);
    }
}
