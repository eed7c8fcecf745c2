/*
 * Resolves a stored background type and id to a WallpaperTheme. Three id-keyed maps are filled
 * once, when the class loads, from SkinCatalog theme groups 1, 2 and 3. Lookups try the map that
 * the type selects and fall back to a fixed SkinCatalog theme for that type, or to COLOR_001 when
 * the type is unknown.
 */
package app.prefs.store;

import java.util.HashMap;
import java.util.List;

import skin.SkinCatalog;

public class WallpaperLookup {

    private static final HashMap<Integer, WallpaperTheme> typeOneMap = new HashMap<>(); // types 11, 12, 21
    private static final HashMap<Integer, WallpaperTheme> typeTwoMap = new HashMap<>(); // types 13, 14, 22
    private static final HashMap<Integer, WallpaperTheme> typeThreeMap = new HashMap<>(); // types 2, 0, 1

    static {
        // Each group is read with true and then with false, and entries are put in that order, so
        // on a repeated id the theme from the false list replaces the earlier one.
        List<WallpaperTheme> typeOneList = SkinCatalog.getThemes(1, true);
        typeOneList.addAll(SkinCatalog.getThemes(1, false));
        for (WallpaperTheme wallpaper : typeOneList) {
            typeOneMap.put(wallpaper.getId(), wallpaper);
        }

        List<WallpaperTheme> typeTwoList = SkinCatalog.getThemes(2, true);
        typeTwoList.addAll(SkinCatalog.getThemes(2, false));
        for (WallpaperTheme wallpaper : typeTwoList) {
            typeTwoMap.put(wallpaper.getId(), wallpaper);
        }

        List<WallpaperTheme> typeThreeList = SkinCatalog.getThemes(3, true);
        typeThreeList.addAll(SkinCatalog.getThemes(3, false));
        for (WallpaperTheme wallpaper : typeThreeList) {
            typeThreeMap.put(wallpaper.getId(), wallpaper);
        }
    }

    /**
     * Only the nine listed type numbers map to a SkinCatalog theme; any other value, including
     * negatives, yields COLOR_001.
     */
    public static WallpaperTheme getByLegacyType(int legacyBgType) {
        if (legacyBgType == 11) {
            return SkinCatalog.legacyTheme11;
        }
        if (legacyBgType == 12) {
            return SkinCatalog.legacyTheme12;
        }
        if (legacyBgType == 13) {
            return SkinCatalog.legacyTheme13;
        }
        if (legacyBgType == 14) {
            return SkinCatalog.legacyTheme14;
        }
        if (legacyBgType == 2) {
            return SkinCatalog.legacyTheme2;
        }
        if (legacyBgType == 0) {
            return SkinCatalog.legacyTheme0;
        }
        if (legacyBgType == 21) {
            return SkinCatalog.legacyTheme21;
        }
        if (legacyBgType == 22) {
            return SkinCatalog.legacyTheme22;
        }
        if (legacyBgType == 1) {
            return SkinCatalog.legacyTheme1;
        }
        return WallpaperTheme.COLOR_001;
    }

    /**
     * Looks only in the group 3 map, whatever group the id belongs to, so an id held only in
     * groups 1 or 2 falls back to SkinCatalog.defaultTheme.
     */
    public static WallpaperTheme getById(int id) {
        WallpaperTheme skin = typeThreeMap.get(id);
        return skin != null ? skin : SkinCatalog.defaultTheme;
    }

    public static WallpaperTheme getByTypeAndId(int type, int id) {
        // Example: type 12 with an id absent from typeOneMap returns getByLegacyType(12), which is
        // SkinCatalog.legacyTheme12.
        if (type == 11  || type == 12 || type == 21) {
            WallpaperTheme skin = typeOneMap.get(id);
            return skin != null ? skin : getByLegacyType(type);
        }

        if (type == 13 || type == 14 || type == 22) {
            WallpaperTheme skin = typeTwoMap.get(id);
            return skin != null ? skin : getByLegacyType(type);
        }

        if (type == 2 || type == 0 || type == 1) {
            WallpaperTheme skin = typeThreeMap.get(id);
            return skin != null ? skin : getByLegacyType(type);
        }

        // An unknown type returns COLOR_001 without consulting the id.
        return WallpaperTheme.COLOR_001;
    }
}
