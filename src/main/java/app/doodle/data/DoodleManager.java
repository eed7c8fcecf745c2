/*
 * Static entry point for doodle background resources. It lazily creates one shared key source and
 * one shared URL source, and derives a tag and a resource name from each DoodleBg. It then hands
 * these to DownloadManager, either to query a download state or to start a download on the network
 * image executor.
 */
package app.doodle.data;

import android.app.Activity;

import download.DoodleKeySource;
import download.DoodleRequestBuilder;
import download.DoodleUrlSource;
import download.DownloadListener;
import download.DownloadManager;

import com.prisario.richeditorlibrary.entity.DoodleBg;

import app.executor.ThreadPools;

import notes.resource.ResourceUpdater;

public class DoodleManager {

    private static DoodleKeySource keySource;
    private static DoodleUrlSource urlSource;

    public static String resolveKey(String str) {
        return getKeySource().computeKey(str);
    }

    public static DoodleKeySource getKeySource() {
        if (keySource == null) {
            keySource = new DoodleKeyProvider();
        }
        return keySource;
    }

    /**
     * Preset backgrounds return 3 without consulting DownloadManager; other backgrounds are looked
     * up by the string argument, the resource name and the shared key source.
     */
    public static int getTypeCode(String str, DoodleBg item) {
        if (item.isPreset()) {
            return 3;
        }
        String resName = getResourceName(item);
        DoodleKeySource keySource = getKeySource();
        return DownloadManager.getDownloadState(str, resName, keySource);
    }

    public static String getBgTag(DoodleBg item) {
        return "DoodleBg:" + item.getResName();
    }

    public static String getResourceName(DoodleBg item) {
        return item.getResName();
    }

    public static DoodleUrlSource getUrlSource() {
        if (urlSource == null) {
            urlSource = new DoodleUrlProvider();
        }
        return urlSource;
    }

    public static void checkUpdate(DoodleBg item, DownloadListener listener) {
        // Passes the same shared key source that getTypeCode uses, so both paths compute keys the
        // same way.
        DoodleRequestBuilder builder = new DoodleRequestBuilder()
                .setTag(getBgTag(item))
                .setResName(getResourceName(item))
                .setUrlSource(getUrlSource())
                .setKeySource(getKeySource())
                .setListener(listener)
                .setUpdateCheck(710, "https://files.example/notes/app_update.xml")
                .setExecutor(ThreadPools.getNetImageExecutor());

        DownloadManager.download(builder);
    }

    public static void launchDoodle(Activity act) {
        ResourceUpdater.showUpdateDialog(act);
    }

}
