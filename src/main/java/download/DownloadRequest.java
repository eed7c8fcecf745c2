package download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * One download job: every key is fetched from urlSource(key) into keySource(key). The tag names
 * the job for listeners and for the state queries.
 */
public class DownloadRequest {

    String tag;
    List<String> keys = new ArrayList<>();
    DoodleUrlSource urlSource;
    DoodleKeySource keySource;
    DownloadListener listener;
    int appVersion;
    String appUpdateUrl;
    Executor executor;

    public DownloadRequest setUpdateUrl(String tag) {
        this.tag = tag;
        return this;
    }

    public DownloadRequest setKeyWords(List<String> keys) {
        this.keys = new ArrayList<>(keys);
        return this;
    }

    public DownloadRequest setUrlSource(DoodleUrlSource urlSource) {
        this.urlSource = urlSource;
        return this;
    }

    public DownloadRequest setKeySource(DoodleKeySource keySource) {
        this.keySource = keySource;
        return this;
    }

    public DownloadRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The app version the resources were published for, and where a newer app is announced.
     */
    public DownloadRequest setAppUpdate(int appVersion, String appUpdateUrl) {
        this.appVersion = appVersion;
        this.appUpdateUrl = appUpdateUrl;
        return this;
    }

    public DownloadRequest setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public String getTag() {
        return tag;
    }
}
