/*
 * Maps a wallpaper name to a local cache file named by the hash code of its download address,
 * preferring a file already cached under the newer host.
 */
package notes.resource;

import download.DoodleKeySource;

import util.FileUtils;

import app.common.AppStorage;

public class OssWallpaperResolver implements DoodleKeySource {

    private final String baseDir;

    public OssWallpaperResolver() {

        baseDir = AppStorage.getDownloadDir();
    }

    @Override
    public String computeKey(String url) {

        String assistUrl = "https://notesres-oss.example/wallpaper/" + url;
        // The file name is the hash code appended to the download directory, so a negative hash
        // such as -42 gives a name ending in "-42".
        String assistPath = baseDir + assistUrl.hashCode();

        if (FileUtils.exists(assistPath)) {

            return assistPath;
        }

        String formerUrl = "https://notesres.example/wallpaper/" + url;
        // Falls back to the older host's name even when no such file exists.
        return baseDir + formerUrl.hashCode();
    }
}
