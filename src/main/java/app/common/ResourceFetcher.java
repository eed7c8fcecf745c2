/*
 * Downloads the image files of a note background when the updater reports that they need fetching,
 * and tells the caller once the download succeeds.
 */
package app.common;

import utils.StringUtils;

import download.DownloadListener;
import notes.resource.ResourceUpdater;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ResourceFetcher {

    public interface FetchCallback {
        void onFetched(String noteUUid);
    }

    /**
     * Gathers the non-empty main, sub and preview paths, in that order; with none, nothing
     * happens. The download starts only when checkForUpdate returns 0.
     */
    public static void fetch(NoteBackground noteBackground, FetchCallback callback) {
        List<String> urls = new ArrayList<>();
        if (!StringUtils.isEmpty(noteBackground.getMainPath())) {
            urls.add(noteBackground.getMainPath());
        }
        if (!StringUtils.isEmpty(noteBackground.getSubPath())) {
            urls.add(noteBackground.getSubPath());
        }
        if (!StringUtils.isEmpty(noteBackground.getPreviewPath())) {
            urls.add(noteBackground.getPreviewPath());
        }
        if (!urls.isEmpty()) {
            // The callback is held weakly so a pending download does not keep it alive. If it has
            // been garbage-collected, the result is dropped silently.
            WeakReference<FetchCallback> callbackRef = new WeakReference<>(callback);
            String uuid = ResourceUpdater.describeBackground(noteBackground);
            if (ResourceUpdater.checkForUpdate(uuid, urls) == 0) {
                ResourceUpdater.startDownload(uuid, urls, new DownloadListener() {
                    @Override
                    public void onDownloadProgress(String url, long currentLength, long totalLength) {
                    }

                    @Override
                    public void onDownloadFinished(String uuid, int resultCode) {
                        // Only result code 0 reaches the callback, together with the uuid the
                        // download reports.
                        if (resultCode == 0) {
                            FetchCallback callback = callbackRef.get();
                            if (callback != null) {
                                callback.onFetched(uuid);
                            }
                        }
                    }

                    @Override
                    public void onDownloadStarted(String url) {

                    }
                });
            }
        }

    }
}
