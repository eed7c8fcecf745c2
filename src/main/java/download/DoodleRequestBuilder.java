/*
 * Fills one DownloadRequest through chained setters and hands it out from build. Each call to
 * build returns that same instance, so setters called afterwards still change a request already
 * built.
 */
package download;

import java.util.Collections;
import java.util.concurrent.Executor;

/**
 * A download of one resource name, built into a {@link DownloadRequest}.
 */
public class DoodleRequestBuilder {

    private final DownloadRequest request = new DownloadRequest();

    public DoodleRequestBuilder setTag(String tag) {
        // The tag names the download for listeners and for the state queries in DownloadManager.
        request.setUpdateUrl(tag);
        return this;
    }

    public DoodleRequestBuilder setResName(String resName) {
        // Wraps the single name as the request's only key.
        request.setKeyWords(Collections.singletonList(resName));
        return this;
    }

    public DoodleRequestBuilder setUrlSource(DoodleUrlSource urlSource) {
        request.setUrlSource(urlSource);
        return this;
    }

    public DoodleRequestBuilder setKeySource(DoodleKeySource keySource) {
        request.setKeySource(keySource);
        return this;
    }

    public DoodleRequestBuilder setListener(DownloadListener listener) {
        request.setListener(listener);
        return this;
    }

    public DoodleRequestBuilder setUpdateCheck(int appVersion, String appUpdateUrl) {
        request.setAppUpdate(appVersion, appUpdateUrl);
        return this;
    }

    public DoodleRequestBuilder setExecutor(Executor executor) {
        request.setExecutor(executor);
        return this;
    }

    public DownloadRequest build() {
        return request;
    }
}
