/*
 * Supplies the signed download address for a wallpaper name through the shared
 * EncryptedPathProvider instance.
 */
package notes.resource;

import download.DoodleUrlSource;

public class WallpaperPathResolver implements DoodleUrlSource {

    @Override
    public String fetchUrl(String url) {

        return EncryptedPathProvider.getInstance().getWallpaperPath(url);
    }
}
