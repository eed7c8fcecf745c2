/*
 * Defines the fixed set of widget backgrounds. Each constant bundles a type code, a numeric id,
 * drawable resources for thumbnail, main image, title background and frame, plus an overlay color
 * and text and title colors. Every constant is declared through one of three shorter constructors,
 * which differ only in argument count, fill their missing slots with 0 and delegate to the
 * nine-argument one. WallpaperLookup indexes themes by getId(), and the ids declared here are all
 * distinct.
 */
package app.prefs.store;

import android.graphics.Color;

import com.task.notes.R;

public enum  WallpaperTheme {

    /**
     * Seven arguments select the constructor taking titleBgRes, so here the sixth argument is
     * textColor and the seventh is titleColor. COLOR_005, for example, stores MIX_COLOR as
     * textColor and BLACK as titleColor, with no frame and a TRANSPARENT overlay.
     */
    COLOR_001(0, 1, R.drawable.ws_thumb_001, R.drawable.ws_main_white, R.drawable.ws_title_bg_001, Color.WHITE, Color.BLACK),
    COLOR_002(0, 2, R.drawable.ws_thumb_002, R.drawable.ws_main_white, R.drawable.ws_title_bg_002, Color.WHITE, Color.BLACK),
    COLOR_003(0, 3, R.drawable.ws_thumb_003, R.drawable.ws_main_white, R.drawable.ws_title_bg_003, Color.WHITE, Color.BLACK),
    COLOR_004(0, 4, R.drawable.ws_thumb_004, R.drawable.ws_main_white, R.drawable.ws_title_bg_004, Color.WHITE, Color.BLACK),
    COLOR_005(0, 5, R.drawable.ws_thumb_005, R.drawable.ws_main_white, R.drawable.ws_title_bg_005, WallpaperTheme.MIX_COLOR, Color.BLACK),
    COLOR_006(0, 6, R.drawable.ws_thumb_006, R.drawable.ws_main_white, R.drawable.ws_title_bg_006, WallpaperTheme.MIX_COLOR, Color.BLACK),
    COLOR_007(0, 7, R.drawable.ws_thumb_007, R.drawable.ws_main_white, R.drawable.ws_title_bg_007, WallpaperTheme.MIX_COLOR, Color.BLACK),

    /**
     * Type 1 appears on GRADIENT_ constants and type 2 on IMAGE_ ones, while COLOR_ constants use
     * 0; these codes are what getType() returns.
     */
    GRADIENT_501(1, 501, R.drawable.ws_thumb_501, R.drawable.ws_main_white, R.drawable.ws_title_bg_501, Color.WHITE, Color.BLACK),
    GRADIENT_502(1, 502, R.drawable.ws_thumb_502, R.drawable.ws_main_white, R.drawable.ws_title_bg_502, Color.WHITE, Color.BLACK),
    GRADIENT_503(1, 503, R.drawable.ws_thumb_503, R.drawable.ws_main_white, R.drawable.ws_title_bg_503, Color.WHITE, Color.BLACK),
    GRADIENT_504(1, 504, R.drawable.ws_thumb_504, R.drawable.ws_main_white, R.drawable.ws_title_bg_504, Color.WHITE, Color.BLACK),
    GRADIENT_505(1, 505, R.drawable.ws_thumb_505, R.drawable.ws_main_white, R.drawable.ws_title_bg_505, Color.WHITE, Color.BLACK),
    GRADIENT_506(1, 506, R.drawable.ws_thumb_506, R.drawable.ws_main_white, R.drawable.ws_title_bg_506, WallpaperTheme.MIX_COLOR, Color.BLACK),
    GRADIENT_507(1, 507, R.drawable.ws_thumb_507, R.drawable.ws_main_white, R.drawable.ws_title_bg_507, Color.WHITE, Color.BLACK),

    /**
     * IMAGE_1001 to IMAGE_1014 each have their own main drawable, unlike the 001 to 507 rows,
     * which all share ws_main_white.
     */
    IMAGE_1001(2, 1001, R.drawable.ws_thumb_1001, R.drawable.ws_main_1001, R.drawable.ws_title_bg_1001, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_1002(2, 1002, R.drawable.ws_thumb_1002, R.drawable.ws_main_1002, R.drawable.ws_title_bg_1002, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_1003(2, 1003, R.drawable.ws_thumb_1003, R.drawable.ws_main_1003, R.drawable.ws_title_bg_1003, Color.WHITE, Color.BLACK),
    IMAGE_1004(2, 1004, R.drawable.ws_thumb_1004, R.drawable.ws_main_1004, R.drawable.ws_title_bg_1004, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_1005(2, 1005, R.drawable.ws_thumb_1005, R.drawable.ws_main_1005, R.drawable.ws_title_bg_1005, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_1006(2, 1006, R.drawable.ws_thumb_1006, R.drawable.ws_main_1006, R.drawable.ws_title_bg_1006, Color.WHITE, Color.WHITE),
    IMAGE_1007(2, 1007, R.drawable.ws_thumb_1007, R.drawable.ws_main_1007, R.drawable.ws_title_bg_1007, Color.WHITE, Color.BLACK),
    IMAGE_1008(2, 1008, R.drawable.ws_thumb_1008, R.drawable.ws_main_1008, R.drawable.ws_title_bg_1008, Color.WHITE, Color.WHITE),
    IMAGE_1009(2, 1009, R.drawable.ws_thumb_1009, R.drawable.ws_main_1009, R.drawable.ws_title_bg_1009, Color.WHITE, Color.BLACK),
    IMAGE_1010(2, 1010, R.drawable.ws_thumb_1010, R.drawable.ws_main_1010, R.drawable.ws_title_bg_1010, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_1011(2, 1011, R.drawable.ws_thumb_1011, R.drawable.ws_main_1011, R.drawable.ws_title_bg_1011, Color.WHITE, Color.BLACK),
    IMAGE_1012(2, 1012, R.drawable.ws_thumb_1012, R.drawable.ws_main_1012, R.drawable.ws_title_bg_1012, Color.WHITE, Color.BLACK),
    IMAGE_1013(2, 1013, R.drawable.ws_thumb_1013, R.drawable.ws_main_1013, R.drawable.ws_title_bg_1013, Color.WHITE, Color.BLACK),
    IMAGE_1014(2, 1014, R.drawable.ws_thumb_1014, R.drawable.ws_main_1014, R.drawable.ws_title_bg_1014, Color.WHITE, Color.BLACK),


    /**
     * Six arguments select the shortest constructor. The same thumbnail drawable is passed as both
     * thumbRes and mainRes, and titleBgRes, frameRes and overlayColor are all 0.
     */
    COLOR_2001(0, 2001, R.drawable.ws_thumb_2001, R.drawable.ws_thumb_2001, Color.WHITE, Color.WHITE),
    COLOR_2002(0, 2002, R.drawable.ws_thumb_2002, R.drawable.ws_thumb_2002, Color.WHITE, Color.WHITE),
    COLOR_2003(0, 2003, R.drawable.ws_thumb_2003, R.drawable.ws_thumb_2003, Color.WHITE, Color.WHITE),

    GRADIENT_2501(1, 2501, R.drawable.ws_thumb_2501, R.drawable.ws_thumb_2501, Color.WHITE, Color.WHITE),
    GRADIENT_2502(1, 2502, R.drawable.ws_thumb_2502, R.drawable.ws_thumb_2502, Color.WHITE, Color.WHITE),
    GRADIENT_2503(1, 2503, R.drawable.ws_thumb_2503, R.drawable.ws_thumb_2503, Color.WHITE, Color.WHITE),
    GRADIENT_2504(1, 2504, R.drawable.ws_thumb_2504, R.drawable.ws_thumb_2504, Color.WHITE, Color.WHITE),
    GRADIENT_2505(1, 2505, R.drawable.ws_thumb_2505, R.drawable.ws_thumb_2505, Color.WHITE, Color.WHITE),

    IMAGE_3001(2, 3001, R.drawable.ws_thumb_3001, R.drawable.ws_thumb_3001, Color.WHITE, Color.WHITE),
    IMAGE_3002(2, 3002, R.drawable.ws_thumb_3002, R.drawable.ws_thumb_3002, Color.WHITE, Color.WHITE),
    IMAGE_3003(2, 3003, R.drawable.ws_thumb_3003, R.drawable.ws_thumb_3003, Color.WHITE, Color.WHITE),
    IMAGE_3004(2, 3004, R.drawable.ws_thumb_3004, R.drawable.ws_thumb_3004, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_3005(2, 3005, R.drawable.ws_thumb_3005, R.drawable.ws_thumb_3005, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_3006(2, 3006, R.drawable.ws_thumb_3006, R.drawable.ws_thumb_3006, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_3007(2, 3007, R.drawable.ws_thumb_3007, R.drawable.ws_thumb_3007, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_3008(2, 3008, R.drawable.ws_thumb_3008, R.drawable.ws_thumb_3008, Color.WHITE, Color.WHITE),
    IMAGE_3009(2, 3009, R.drawable.ws_thumb_3009, R.drawable.ws_thumb_3009, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_3010(2, 3010, R.drawable.ws_thumb_3010, R.drawable.ws_thumb_3010, WallpaperTheme.MIX_COLOR, Color.BLACK),

    IMAGE_3101(2, 3101, R.drawable.ws_thumb_3101, R.drawable.ws_thumb_3101, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_3102(2, 3102, R.drawable.ws_thumb_3102, R.drawable.ws_thumb_3102, WallpaperTheme.MIX_COLOR, Color.BLACK),


    /**
     * Eight arguments select the frame constructor. The main drawable doubles as thumbnail,
     * ws_frame_white becomes frameRes, TRANSPARENT becomes overlayColor, and titleBgRes is 0.
     */
    COLOR_4001(0, 4001, R.drawable.ws_main_4001, R.drawable.ws_main_4001, R.drawable.ws_frame_white, WallpaperTheme.TRANSPARENT, Color.WHITE, Color.BLACK),
    COLOR_4002(0, 4002, R.drawable.ws_main_4002, R.drawable.ws_main_4002, R.drawable.ws_frame_white, WallpaperTheme.TRANSPARENT, Color.WHITE, Color.BLACK),
    COLOR_4003(0, 4003, R.drawable.ws_main_4003, R.drawable.ws_main_4003, R.drawable.ws_frame_white, WallpaperTheme.TRANSPARENT, Color.WHITE, Color.BLACK),
    COLOR_4004(0, 4004, R.drawable.ws_main_4004, R.drawable.ws_main_4004, R.drawable.ws_frame_white, WallpaperTheme.TRANSPARENT, Color.WHITE, Color.BLACK),
    COLOR_4005(0, 4005, R.drawable.ws_main_4005, R.drawable.ws_main_4005, R.drawable.ws_frame_white, WallpaperTheme.TRANSPARENT, WallpaperTheme.MIX_COLOR, Color.BLACK),

    GRADIENT_4501(1, 4501, R.drawable.ws_main_4501, R.drawable.ws_main_4501, R.drawable.ws_frame_white, WallpaperTheme.TRANSPARENT, WallpaperTheme.MIX_COLOR, Color.BLACK),
    GRADIENT_4502(1, 4502, R.drawable.ws_main_4502, R.drawable.ws_main_4502, R.drawable.ws_frame_white, WallpaperTheme.TRANSPARENT, WallpaperTheme.MIX_COLOR, Color.BLACK),
    GRADIENT_4503(1, 4503, R.drawable.ws_main_4503, R.drawable.ws_main_4503, R.drawable.ws_frame_white, WallpaperTheme.TRANSPARENT, Color.WHITE, Color.BLACK),
    GRADIENT_4504(1, 4504, R.drawable.ws_main_4504, R.drawable.ws_main_4504, R.drawable.ws_frame_white, WallpaperTheme.TRANSPARENT, Color.WHITE, Color.BLACK),
    GRADIENT_4505(1, 4505, R.drawable.ws_main_4505, R.drawable.ws_main_4505, R.drawable.ws_frame_white, WallpaperTheme.TRANSPARENT, Color.WHITE, Color.BLACK),

    /**
     * Unlike the 4001 to 4505 rows, these have separate thumbnail, main and frame drawables.
     */
    IMAGE_5001(2, 5001, R.drawable.ws_thumb_5001, R.drawable.ws_main_5001, R.drawable.ws_frame_5001, WallpaperTheme.TRANSPARENT, Color.WHITE, Color.WHITE),
    IMAGE_5002(2, 5002, R.drawable.ws_thumb_5002, R.drawable.ws_main_5002, R.drawable.ws_frame_5002, WallpaperTheme.TRANSPARENT, Color.WHITE, Color.WHITE),
    IMAGE_5003(2, 5003, R.drawable.ws_thumb_5003, R.drawable.ws_main_5003, R.drawable.ws_frame_5003, WallpaperTheme.TRANSPARENT, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_5004(2, 5004, R.drawable.ws_thumb_5004, R.drawable.ws_main_5004, R.drawable.ws_frame_5004, WallpaperTheme.TRANSPARENT, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_5005(2, 5005, R.drawable.ws_thumb_5005, R.drawable.ws_main_5005, R.drawable.ws_frame_5005, WallpaperTheme.TRANSPARENT, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_5006(2, 5006, R.drawable.ws_thumb_5006, R.drawable.ws_main_5006, R.drawable.ws_frame_5006, WallpaperTheme.TRANSPARENT, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_5007(2, 5007, R.drawable.ws_thumb_5007, R.drawable.ws_main_5007, R.drawable.ws_frame_5007, WallpaperTheme.TRANSPARENT, Color.WHITE, Color.BLACK),
    /**
     * For 5008 to 5010 the sixth argument is a drawable resource rather than a color constant, and
     * the constructor stores it in overlayColor exactly as given.
     */
    IMAGE_5008(2, 5008, R.drawable.ws_thumb_5008, R.drawable.ws_main_5008, R.drawable.ws_frame_5008, R.drawable.ws_material_5008, WallpaperTheme.MIX_COLOR, Color.BLACK),
    IMAGE_5009(2, 5009, R.drawable.ws_thumb_5009, R.drawable.ws_main_5009, R.drawable.ws_frame_5009, R.drawable.ws_material_5009, Color.WHITE, Color.WHITE),
    IMAGE_5010(2, 5010, R.drawable.ws_thumb_5010, R.drawable.ws_main_5010, R.drawable.ws_frame_5010, R.drawable.ws_material_5010, Color.WHITE, Color.WHITE),
    /**
     * The semicolon ends the constant list. A new constant goes above it, and its argument count
     * decides which constructor runs and so which field each value lands in.
     */
    ;
    /**
     * Type code: 0, 1 or 2 among the declared constants.
     */
    private final int type;
    /**
     * Unique across constants. WallpaperLookup uses it as the key of its maps, so a duplicate
     * would replace an earlier theme there.
     */
    private final int id;
    private final int thumbRes;
    private final int mainRes;
    private final int titleBgRes;
    /**
     * 0 (NO_FRAME) for every constant built with six or seven arguments.
     */
    private final int frameRes;
    /**
     * An ARGB int that is 0 (TRANSPARENT) for constants without an explicit overlay.
     */
    private final int overlayColor;
    private final int textColor;
    private final int titleColor;

    /**
     * All three are 0: as resource ids they mark an absent drawable, and as an ARGB color 0 is
     * fully transparent.
     */
    private static final int NO_FRAME = 0;
    private static final int NO_IMAGE = 0;
    private static final int TRANSPARENT = 0;
    /**
     * ARGB with alpha byte 0x8F and zero red, green and blue, a partly transparent black. The
     * constants above use the qualified form WallpaperTheme.MIX_COLOR to avoid Java's
     * illegal-forward-reference error. That form gives the right value only because these are
     * compile-time constants the compiler inlines, so they must stay static final with constant
     * initializers, or the constants would read 0.
     */
    private static final int MIX_COLOR = 0x8F000000;

    /**
     * Canonical constructor. Every other constructor delegates here, and it copies each argument
     * into the field of the same name without checking it.
     */
    WallpaperTheme(int type, int id, int thumbRes, int mainRes, int titleBgRes, int frameRes, int overlayColor, int textColor, int titleColor) {
        this.type = type;
        this.id = id;
        this.thumbRes = thumbRes;
        this.mainRes = mainRes;
        this.titleBgRes = titleBgRes;
        this.frameRes = frameRes;
        this.overlayColor = overlayColor;
        this.textColor = textColor;
        this.titleColor = titleColor;
    }

    /**
     * Six-argument form: no title background, no frame and a TRANSPARENT overlay.
     */
    WallpaperTheme(int type, int id, int thumbRes, int mainRes, int textColor, int titleColor) {
        this(type, id, thumbRes, mainRes, NO_IMAGE, NO_FRAME, TRANSPARENT, textColor, titleColor);
    }

    /**
     * Seven-argument form: keeps titleBgRes but sets no frame and a TRANSPARENT overlay. Because
     * all parameters are int, a call with seven values always lands here.
     */
    WallpaperTheme(int type, int id, int thumbRes, int mainRes, int titleBgRes, int textColor, int titleColor) {
        this(type, id, thumbRes, mainRes, titleBgRes, NO_FRAME, TRANSPARENT, textColor, titleColor);
    }

    /**
     * Eight-argument form: keeps frameRes and overlayColor but passes NO_IMAGE as titleBgRes.
     */
    WallpaperTheme(int type, int id, int thumbRes, int mainRes, int frameRes, int overlayColor, int textColor, int titleColor) {
        this(type, id, thumbRes, mainRes, NO_IMAGE, frameRes, overlayColor, textColor, titleColor);
    }

    /**
     * Returns 0 when the theme has no frame.
     */
    public int getFrameRes() {
        return frameRes;
    }

    public int getId() {
        return id;
    }

    /**
     * The id stored as a widget's skin.
     */
    public int getSkinId() {
        return id;
    }

    /**
     * For six-argument constants and the 4001 to 4505 rows this equals getThumbRes(), since the
     * same drawable was passed for both.
     */
    public int getMainRes() {
        return mainRes;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getThumbRes() {
        return thumbRes;
    }

    /**
     * Returns 0 for constants declared with six or eight arguments.
     */
    public int getTitleBgRes() {
        return titleBgRes;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getType() {
        return type;
    }

}
