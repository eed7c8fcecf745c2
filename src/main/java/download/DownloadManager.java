/*
 * Tracks downloads by tag in two static maps shared across threads: running holds the waiting or
 * downloading state and listeners holds weak listener sets. start claims the tag under the running
 * lock, then an executor task marks it downloading, fetches each missing file in turn and removes
 * the tag before reporting the result. Each file streams into a temporary file that is renamed
 * into place only when complete, so the file checks behind the state queries see only finished
 * files. Callbacks are posted to the main thread through dispatch.
 */
package download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import app.executor.ThreadPools;
import app.util.Logger2;

/**
 * Runs downloads by tag. States: 0 not downloaded, 1 waiting, 2 downloading, 3 downloaded.
 * Listeners registered for a tag are held weakly (list holders register on every bind); the
 * request's own listener is held until the request ends. All callbacks run on the main thread.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Set<DownloadListener>> listeners = new HashMap<>();
    private static final Map<String, Integer> running = new HashMap<>();

    public static void addListener(String tag, DownloadListener listener) {
        synchronized (listeners) {
            Set<DownloadListener> set = listeners.get(tag);
            if (set == null) {
                // A set backed by a WeakHashMap drops a listener once nothing else refers to it,
                // so holders that register again and again do not pile up.
                set = Collections.newSetFromMap(new WeakHashMap<>());
                listeners.put(tag, set);
            }
            set.add(listener);
        }
    }

    public static void register(String tag, DownloadListener listener) {
        addListener(tag, listener);
    }

    /**
     * 1 or 2 while the tag is queued or running, else 0.
     */
    public static int getRunningState(String tag) {
        synchronized (running) {
            Integer state = running.get(tag);
            return state == null ? 0 : state;
        }
    }

    /**
     * A queued or running tag reports 1 or 2 before the file is checked, even if an older copy
     * exists.
     */
    public static int getDownloadState(String tag, String resName, DoodleKeySource keySource) {
        int state = getRunningState(tag);
        if (state != 0) {
            return state;
        }
        return isDownloaded(keySource.computeKey(resName)) ? 3 : 0;
    }

    /**
     * The state of a set of keys: 3 only when every file is there.
     */
    public static int checkUpdate(String tag, List<String> keys, DoodleKeySource keySource) {
        int state = getRunningState(tag);
        if (state != 0) {
            return state;
        }
        // Any one missing file gives 0; an empty key list gives 3.
        for (String key : keys) {
            if (!isDownloaded(keySource.computeKey(key))) {
                return 0;
            }
        }
        return 3;
    }

    public static void download(DoodleRequestBuilder builder) {
        start(builder.build());
    }

    /**
     * A tag that is already queued or running is not started twice; its listener just joins.
     */
    public static void start(DownloadRequest request) {
        final String tag = request.tag;
        if (request.listener != null) {
            // Registered before the duplicate check, so a second caller for a running tag still
            // gets its callbacks.
            addListener(tag, request.listener);
        }
        synchronized (running) {
            if (running.containsKey(tag)) {
                return;
            }
            // The check and the claim share one lock, so two threads starting the same tag run it
            // once.
            running.put(tag, 1);
        }
        java.util.concurrent.Executor executor = request.executor != null ? request.executor : ThreadPools.getNetExecutor();
        executor.execute(() -> {
            synchronized (running) {
                running.put(tag, 2);
            }
            dispatch(tag, request.listener, l -> l.onDownloadStarted(tag));
            int code = run(request);
            synchronized (running) {
                // Removed before the finish callback is posted, so a listener querying the state
                // there sees 0 or 3 rather than 2.
                running.remove(tag);
            }
            dispatch(tag, request.listener, l -> l.onDownloadFinished(tag, code));
        });
    }

    private static boolean isDownloaded(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    private static int run(DownloadRequest request) {
        List<String> pending = new ArrayList<>();
        // Files already on disk are skipped, so the index and the count cover only the missing
        // ones.
        for (String key : request.keys) {
            if (!isDownloaded(request.keySource.computeKey(key))) {
                pending.add(key);
            }
        }
        for (int i = 0; i < pending.size(); i++) {
            String key = pending.get(i);
            String url = request.urlSource.fetchUrl(key);
            if (TextUtils.isEmpty(url)) {
                // The first key without a URL, or the first failing fetch, ends the whole request
                // with that code; files already fetched stay in place.
                return 1;
            }
            int code = fetch(request, url, request.keySource.computeKey(key), i, pending.size());
            if (code != 0) {
                return code;
            }
        }
        return 0;
    }

    /**
     * Writes to a ".tmp" file first so a broken download never counts as downloaded. Progress is
     * reported over the whole request in thousandths.
     */
    private static int fetch(DownloadRequest request, String url, String dest, int index, int count) {
        File target = new File(dest);
        File temp = new File(dest + ".tmp");
        HttpURLConnection connection = null;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s between reads; a timeout throws, and the catch below turns
            // it into 1.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                // Not published for this version: the callers offer an app update.
                return 2;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                return 1;
            }
            long length = connection.getContentLengthLong();
            long read = 0;
            long lastReport = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (length > 0) {
                        // Progress in thousandths over all pending files: the second of two files,
                        // index 1, half read gives (1000 + 500) / 2 = 750. With an unknown length
                        // nothing is reported.
                        long done = (1000L * index + 1000L * read / length) / count;
                        // Posting only on change caps the updates at about 1000 per request.
                        if (done != lastReport) {
                            lastReport = done;
                            dispatch(request.tag, request.listener, l -> l.onDownloadProgress(request.tag, done, 1000));
                        }
                    }
                }
            }
            if (target.exists()) {
                // Clears the destination so the rename can put the new file in its place.
                target.delete();
            }
            return temp.renameTo(target) ? 0 : 1;
        } catch (Exception e) {
            Logger2.error(TAG, e);
            // Removes the partial temporary file so a later run starts fresh.
            temp.delete();
            return 1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private interface Call {
        void on(DownloadListener listener);
    }

    private static void dispatch(String tag, DownloadListener own, Call call) {
        handler.post(() -> {
            // LinkedHashSet puts the request's own listener first and calls it once, although
            // start also registered it under the tag.
            Set<DownloadListener> targets = new LinkedHashSet<>();
            if (own != null) {
                targets.add(own);
            }
            // The set is copied under the lock, so listeners can register or be collected while
            // the callbacks run.
            synchronized (listeners) {
                Set<DownloadListener> set = listeners.get(tag);
                if (set != null) {
                    targets.addAll(set);
                }
            }
            for (DownloadListener listener : targets) {
                call.on(listener);
            }
        });
    }
}
