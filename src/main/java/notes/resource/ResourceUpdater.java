/*
 * Wires online resource updates. It lazily creates one shared key source, which gives local cache
 * paths, and one url source, which gives signed download addresses, and hands both with a listener
 * to DownloadManager. It also offers the update check, the server override for remote addresses
 * and a dialog that sends the user to the app's market page. The two lazy getters keep static
 * state that every later download reuses.
 */
package notes.resource;

import android.app.Activity;
import android.content.DialogInterface;

import download.DoodleKeySource;
import download.DoodleUrlSource;
import download.DownloadListener;
import download.DownloadManager;
import download.DownloadRequest;

import com.task.notes.R;

import app.util.ActivityUtils;

import app.common.DialogHelper;
import app.common.NoteBackground;

import dialog.DialogUtils;

import app.executor.ThreadPools;

import java.util.List;

// 资源在线更新
public class ResourceUpdater {

    /**
     * An origin such as "http://127.0.0.1:8080"; set, it takes the place of the scheme, host and
     * port of every remote resource address (store fonts, wallpapers, doodles).
     */
    public static final String SERVER_PROPERTY = "notes.resource.server";

    private static DoodleKeySource urlResolver;
    private static DoodleUrlSource locator;

    /**
     * The address on the server that SERVER_PROPERTY names, keeping the path; without the setting
     * the address itself. For example "https://files.example/notes/font/a.zip" becomes
     * "http://127.0.0.1:8080/notes/font/a.zip".
     */
    public static String resolveServer(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // With no override, or an empty one, the address passes through unchanged, and so does a
        // null address.
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        // Addresses without a scheme separator, such as "files/a.zip", have no origin to replace
        // and come back as given.
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        String origin = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        return origin + (path < 0 ? "/" : url.substring(path));
    }

    public static String resolveUrl(String oldUrl) {

        // Returns the local cache path for a wallpaper name, not a remote address.
        return getUrlResolver().computeKey(oldUrl);
    }

    public static DoodleKeySource getUrlResolver() {

        if (urlResolver == null) {

            urlResolver = new OssWallpaperResolver();
        }

        return urlResolver;
    }


    public static int checkForUpdate(String updateUrl, List<String> keyWordList) {

        // Uses the same key source as startDownload, so both look for files under the same local
        // names.
        return DownloadManager.checkUpdate(updateUrl, keyWordList, getUrlResolver());
    }

    public static String describeBackground(NoteBackground background) {

        // For a background whose id is 5 this gives "noteBgType:5".
        return "noteBgType:" + background.getId();
    }

    public static DoodleUrlSource getLocator() {

        if (locator == null) {

            locator = new WallpaperPathResolver();
        }

        return locator;
    }

    public static void startDownload(String updateUrl, List<String> keyWordList, DownloadListener listener) {

        // The url source gives the signed address to fetch and the key source gives the local path
        // to save to; the work runs on the network image thread pool.
        DownloadRequest request = new DownloadRequest()
                .setUpdateUrl(updateUrl)
                .setKeyWords(keyWordList)
                .setUrlSource(ResourceUpdater.getLocator())
                .setKeySource(ResourceUpdater.getUrlResolver())
                .setListener(listener)
                .setAppUpdate(710, "https://appversionfile.example/notes/app_update.xml")
                .setExecutor(ThreadPools.getNetImageExecutor());
        DownloadManager.start(request);
    }

    public static void showUpdateDialog(Activity activity) {

        DialogUtils.DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);

        builder.tag = "UpdateVersion";
        builder.title = activity.getString(R.string.update_for_resource);
        builder.message = activity.getString(R.string.update_for_resource_msg);
        builder.positiveText = activity.getString(R.string.update_now);
        builder.negativeText = activity.getString(R.string.cancel);

        builder.positiveListener =
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Closes every open dialog before leaving for the market page.
                        DialogHelper.dismissAll();
                        String packageName = activity.getPackageName();
                        String marketUrl = ActivityUtils.getMarketUrl(packageName);
                        ActivityUtils.openMarket(activity, marketUrl);
                    }
                };

        DialogUtils.show(activity, builder);
    }
}
