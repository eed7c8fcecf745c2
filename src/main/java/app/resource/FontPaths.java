package app.resource;

import notes.resource.ResourceUpdater;
import util.FileUtils;

/**
 * Where store fonts come from and where fonts are kept. A store font's zip is saved in SAVE_DIR
 * and unpacked beside it; imported fonts go to FONT_DIR. Typeface paths are relative to
 * localRoot, thumbnails and zips relative to getRemoteRoot().
 */
public class FontPaths {

    public static final String BASE_URL = "https://files.example/notes/font/";

    public static final String SAVE_DIR = FileUtils.getRootDir() + "font/";
    public static final String localRoot = SAVE_DIR;
    public static final String FONT_DIR = SAVE_DIR + "Local/";

    /**
     * BASE_URL, or its place on the server that ResourceUpdater.SERVER_PROPERTY names.
     */
    public static String getRemoteRoot() {
        return ResourceUpdater.resolveServer(BASE_URL);
    }
}
