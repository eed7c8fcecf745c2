package download;

/**
 * Download callbacks, keyed by the tag the download was started under. They arrive on the main
 * thread. Result codes: 0 success, 1 failed, 2 the resource is not served for this app version.
 */
public interface DownloadListener {

    void onDownloadStarted(String tag);

    void onDownloadProgress(String tag, long current, long total);

    void onDownloadFinished(String tag, int code);
}
