/*
 * Defines the note backgrounds as enum constants, each holding a group number, a numeric id, a
 * thumbnail resource, a background value, an optional content drawable, up to three asset path
 * strings, a tint and a text color. Each constant's argument types pick one of nine shorter
 * constructors, which chain into one full constructor, so the place of a string or int in an entry
 * decides which field it fills. A static map is built once all constants exist, so callers can
 * turn a stored id back into its constant, and fromId falls back to
 * MaterialCatalog.defaultMaterial for unknown ids. Group 100 entries return a light or dark
 * background and text color, chosen by a flag that setDarkMode sets on AUTO01 at runtime.
 */
package app.common;

import app.theme2.MaterialCatalog;
import com.task.notes.R;

import java.util.HashMap;

/**
 * Declaration order is the order values() returns and the static block walks, but ids need not
 * follow it: HOLIDAY6 is declared before HOLIDAY7 yet has id 607 against 606, and lookups only go
 * by id.
 */
public enum NoteBackground {
    /**
     * Five arguments select the shortest constructor, so these entries get contentRes 0, empty
     * main, sub and preview paths, tintColor 0 and textColor 0xff000000. The first argument is the
     * group, the second the id that byId is keyed on.
     */
    COLOR1(1, 1, R.drawable.note_bg_color_001, R.color.note_bg_color_01, 0),
    COLOR2(1, 2, R.drawable.note_bg_color_002, R.color.note_bg_color_02, 0),
    COLOR3(1, 3, R.drawable.note_bg_color_003, R.color.note_bg_color_03, 0),
    COLOR4(1, 4, R.drawable.note_bg_color_004, R.color.note_bg_color_04, 0),
    COLOR5(1, 5, R.drawable.note_bg_color_005, R.color.note_bg_color_05, 0),
    COLOR6(1, 6, R.drawable.note_bg_color_006, R.color.note_bg_color_06, 0),
    COLOR7(1, 7, R.drawable.note_bg_color_007, R.color.note_bg_color_07, 0),
    COLOR8(1, 8, R.drawable.note_bg_color_008, R.color.note_bg_color_08, 0),
    COLOR9(1, 9, R.drawable.note_bg_color_009, R.color.note_bg_color_09, 0),
    /**
     * Seven ints select the (contentRes, tintColor, textColor) overload: contentRes 0, tintColor 0
     * and textColor -0x00000001, which is the int -1, the same 32 bits as the 0xffffffff literal
     * other entries pass.
     */
    COLOR10(1, 10, R.drawable.note_bg_color_010, R.color.note_bg_color_10, 0,0,-0x00000001),
    /**
     * A sixth int selects the tint overload, so these values land in tintColor while textColor
     * keeps 0xff000000. Among the entries here, only COLOR51 to COLOR59 get a nonzero tint.
     */
    COLOR51(1, 51, R.drawable.note_bg_color_051, R.color.note_bg_color_51, 0,0xfffde197),
    COLOR52(1, 52, R.drawable.note_bg_color_052, R.color.note_bg_color_52, 0,0xffffd8bb),
    COLOR53(1, 53, R.drawable.note_bg_color_053, R.color.note_bg_color_53, 0,0xffb2d6ff),
    COLOR54(1, 54, R.drawable.note_bg_color_054, R.color.note_bg_color_54, 0,0xffa4e4c9),
    COLOR55(1, 55, R.drawable.note_bg_color_055, R.color.note_bg_color_55, 0,0xffe5b7f2),
    COLOR56(1, 56, R.drawable.note_bg_color_056, R.color.note_bg_color_56, 0,0xffccbfff),
    COLOR57(1, 57, R.drawable.note_bg_color_057, R.color.note_bg_color_57, 0,0xffffbfbf),
    COLOR58(1, 58, R.drawable.note_bg_color_058, R.color.note_bg_color_58, 0,0xff96dbe3),
    COLOR59(1, 59, R.drawable.note_bg_color_059, R.color.note_bg_color_59, 0,0xfff9f8f5),


    // 渐变
    GRADIENT01(8, 100, R.drawable.wallpaper_gradient1, R.drawable.wallpaper_gradient1, 0),
    /**
     * Gradients pass the same drawable id as both thumbRes and bgColor, so getBgColor on group 8
     * returns a drawable resource id rather than a color resource id.
     */
    GRADIENT02(8, 101, R.drawable.wallpaper_gradient2, R.drawable.wallpaper_gradient2, 0),
    GRADIENT03(8, 102, R.drawable.wallpaper_gradient3, R.drawable.wallpaper_gradient3, 0),
    GRADIENT04(8, 103, R.drawable.wallpaper_gradient4, R.drawable.wallpaper_gradient4, 0),
    GRADIENT05(8, 104, R.drawable.wallpaper_gradient5, R.drawable.wallpaper_gradient5, 0),
    GRADIENT06(8, 105, R.drawable.wallpaper_gradient6, R.drawable.wallpaper_gradient6, 0),
    GRADIENT07(8, 106, R.drawable.wallpaper_gradient7, R.drawable.wallpaper_gradient7, 0),
    GRADIENT08(8, 107, R.drawable.wallpaper_gradient8, R.drawable.wallpaper_gradient8, 0),
    GRADIENT09(8, 108, R.drawable.wallpaper_gradient9, R.drawable.wallpaper_gradient9, 0),
    GRADIENT10(8, 109, R.drawable.wallpaper_gradient10, R.drawable.wallpaper_gradient10, 0),
    GRADIENT11(8, 200, R.drawable.wallpaper_gradient11, R.drawable.wallpaper_gradient11, 0),
    GRADIENT12(8, 201, R.drawable.wallpaper_gradient12, R.drawable.wallpaper_gradient12, 0),
    GRADIENT13(8, 202, R.drawable.wallpaper_gradient13, R.drawable.wallpaper_gradient13, 0),
    GRADIENT14(8, 203, R.drawable.wallpaper_gradient14, R.drawable.wallpaper_gradient14, 0),
    GRADIENT15(8, 204, R.drawable.wallpaper_gradient15, R.drawable.wallpaper_gradient15, 0),
    GRADIENT16(8, 205, R.drawable.wallpaper_gradient16, R.drawable.wallpaper_gradient16, 0),

    // 商店
    SHOP1(4, 301, R.mipmap.wp_shop_thumb1, R.color.note_bg_shop_01, 0, "", "shop/shop1_main_sub"),
    /**
     * An empty first string and a path second select the (mainPath, subPath) overload, leaving
     * mainPath "" and storing the path in subPath.
     */
    SHOP2(4, 302, R.mipmap.wp_shop_thumb2, R.color.note_bg_shop_02, 0, "", "shop/shop2_main_sub"),
    SHOP3(4, 303, R.mipmap.wp_shop_thumb3, R.color.note_bg_shop_03, 0, "", "shop/shop3_main_sub"),
    /**
     * Three strings select the previewPath overload: here "shop/shop4_sub" is stored in
     * previewPath, subPath stays "", and contentRes names a drawable instead of 0.
     */
    SHOP4(4, 304, R.mipmap.wp_shop_thumb4, R.color.note_bg_shop_04, R.drawable.wallpaper_shop4_content, "shop/shop4_main", "", "shop/shop4_sub"),
    SHOP5(4, 305, R.mipmap.wp_shop_thumb5, R.color.note_bg_shop_05, 0, "", "shop/shop5_main_sub"),
    /**
     * A single string after contentRes fills mainPath only, so subPath and previewPath stay "".
     */
    SHOP6(4, 306, R.mipmap.wp_shop_thumb6, R.color.note_bg_shop_06, R.drawable.wallpaper_shop6_content, "shop/shop6_main"),
    SHOP7(4, 307, R.mipmap.wp_shop_thumb7, R.color.note_bg_shop_07, 0, "", "shop/shop7_main_sub"),
    SHOP8(4, 308, R.mipmap.wp_shop_thumb8, R.color.note_bg_shop_08, 0, "", "shop/shop8_main_sub"),
    /**
     * Main and sub paths are both "", so getPreviewPath is the only path getter that returns a
     * non-empty value for this entry.
     */
    SHOP9(4, 309, R.mipmap.wp_shop_thumb9, R.color.note_bg_shop_09, R.drawable.wallpaper_shop9_content, "", "", "shop/shop9_sub"),
    SHOP10(4, 310, R.mipmap.wp_shop_thumb10, R.color.note_bg_shop_10, 0, "", "shop/shop10_main_sub"),
    SHOP11(4, 311, R.mipmap.wp_shop_thumb11, R.color.note_bg_shop_11, 0, "", "shop/shop11_main_sub"),
    SHOP12(4, 312, R.mipmap.wp_shop_thumb12, R.color.note_bg_shop_12, 0, "", "shop/shop12_main_sub"),
    /**
     * An int after two strings selects the (String, String, int) overload, so 0xffffffff becomes
     * textColor while tintColor stays 0.
     */
    SHOP13(4, 313, R.mipmap.wp_shop_thumb13, R.color.note_bg_shop_13, 0, "", "shop/shop13_main_sub", 0xffffffff),
    SHOP14(4, 314, R.mipmap.wp_shop_thumb14, R.color.note_bg_shop_14, 0, "", "shop/shop14_main_sub", 0xffffffff),
    SHOP15(4, 315, R.mipmap.wp_shop_thumb15, R.color.note_bg_shop_15, 0, "", "shop/shop15_main_sub", 0xffffffff),

    // 特别的一些
    SPECIAL1(3, 401, R.mipmap.wp_special_thumb1, R.color.note_bg_special_01, 0, "special/special1_main"),
    /**
     * One string fills mainPath. From SPECIAL24 on, a trailing int selects the (String, int)
     * overload and sets textColor.
     */
    SPECIAL2(3, 402, R.mipmap.wp_special_thumb2, R.color.note_bg_special_02, 0, "special/special2_main"),
    SPECIAL3(3, 403, R.mipmap.wp_special_thumb3, R.color.note_bg_special_03, 0, "special/special3_main"),
    SPECIAL4(3, 404, R.mipmap.wp_special_thumb4, R.color.note_bg_special_04, 0, "special/special4_main"),
    SPECIAL5(3, 405, R.mipmap.wp_special_thumb5, R.color.note_bg_special_05, 0, "special/special5_main"),
    /**
     * This entry and HOLIDAY2 both use wallpaper_default_content as contentRes; every other
     * special entry passes 0.
     */
    SPECIAL6(3, 406, R.mipmap.wp_special_thumb6, R.color.note_bg_special_06, R.drawable.wallpaper_default_content, "special/special6_main"),
    SPECIAL7(3, 407, R.mipmap.wp_special_thumb7, R.color.note_bg_special_07, 0, "special/special7_main"),
    SPECIAL8(3, 408, R.mipmap.wp_special_thumb8, R.color.note_bg_special_08, 0, "special/special8_main"),
    SPECIAL9(3, 409, R.mipmap.wp_special_thumb9, R.color.note_bg_special_09, 0, "special/special9_main2"),
    /**
     * The empty first string moves the path into subPath, unlike its neighbours, which fill
     * mainPath.
     */
    SPECIAL10(3, 410, R.mipmap.wp_special_thumb10, R.color.note_bg_special_10, 0, "", "special/special10_main_sub"),
    SPECIAL11(3, 411, R.mipmap.wp_special_thumb11, R.color.note_bg_special_11, 0, "special/special11_main"),
    SPECIAL12(3, 412, R.mipmap.wp_special_thumb12, R.color.note_bg_special_12, 0, "special/special12_main"),
    SPECIAL13(3, 413, R.mipmap.wp_special_thumb13, R.color.note_bg_special_13, 0, "special/special13_main"),
    SPECIAL14(3, 414, R.mipmap.wp_special_thumb14, R.color.note_bg_special_14, 0, "special/special14_main"),
    SPECIAL15(3, 415, R.mipmap.wp_special_thumb15, R.color.note_bg_special_15, 0, "special/special15_main"),
    SPECIAL16(3, 416, R.mipmap.wp_special_thumb16, R.color.note_bg_special_16, 0, "special/special16_main"),
    SPECIAL17(3, 417, R.mipmap.wp_special_thumb17, R.color.note_bg_special_17, 0, "special/special17_main"),
    SPECIAL18(3, 418, R.mipmap.wp_special_thumb18, R.color.note_bg_special_18, 0, "", "special/special18_main_sub"),
    SPECIAL19(3, 419, R.mipmap.wp_special_thumb19, R.color.note_bg_special_19, 0, "special/special19_main"),
    SPECIAL20(3, 420, R.mipmap.wp_special_thumb20, R.color.note_bg_special_20, 0, "", "special/special20_main_sub"),
    SPECIAL21(3, 421, R.mipmap.wp_special_thumb21, R.color.note_bg_special_21, 0, "special/special21_main"),
    SPECIAL22(3, 422, R.mipmap.wp_special_thumb22, R.color.note_bg_special_22, 0, "special/special22_main"),
    SPECIAL23(3, 423, R.mipmap.wp_special_thumb23, R.color.note_bg_special_23, 0, "special/special23_main"),
    SPECIAL24(3, 424, R.mipmap.wp_special_thumb24, R.color.note_bg_special_24, 0, "special/special24_main2", 0xffffffff),
    SPECIAL25(3, 425, R.mipmap.wp_special_thumb25, R.color.note_bg_special_25, 0, "special/special25_main", 0xffffffff),
    SPECIAL26(3, 426, R.mipmap.wp_special_thumb26, R.color.note_bg_special_26, 0, "", "special/special26_main_sub", 0xffffffff),
    SPECIAL27(3, 427, R.mipmap.wp_special_thumb27, R.color.note_bg_special_27, 0, "special/special27_main", 0xffffffff),
    SPECIAL28(3, 428, R.mipmap.wp_special_thumb28, R.color.note_bg_special_28, 0, "special/special28_main", 0xffffffff),
    SPECIAL29(3, 429, R.mipmap.wp_special_thumb29, R.color.note_bg_special_29, 0, "special/special29_main", 0xffffffff),
    SPECIAL30(3, 430, R.mipmap.wp_special_thumb30, R.color.note_bg_special_30, 0, "special/special30_main", 0xffffffff),
    SPECIAL31(3, 431, R.mipmap.wp_special_thumb31, R.color.note_bg_special_31, 0, "special/special31_main2", 0xffffffff),
    SPECIAL32(3, 432, R.mipmap.wp_special_thumb32, R.color.note_bg_special_32, 0, "special/special32_main", 0xffffffff),
    SPECIAL33(3, 433, R.mipmap.wp_special_thumb33, R.color.note_bg_special_33, 0, "special/special33_main2", 0xffffffff),
    SPECIAL34(3, 434, R.mipmap.wp_special_thumb34, R.color.note_bg_special_34, 0, "special/special34_main", 0xffffffff),
    SPECIAL35(3, 435, R.mipmap.wp_special_thumb35, R.color.note_bg_special_35, 0, "special/special35_main", 0xffffffff),
    SPECIAL36(3, 436, R.mipmap.wp_special_thumb36, R.color.note_bg_special_36, 0, "special/special36_main", 0xffffffff),
    SPECIAL37(3, 437, R.mipmap.wp_special_thumb37, R.color.note_bg_special_37, 0, "special/special37_main2", 0xffffffff),
    SPECIAL38(3, 438, R.mipmap.wp_special_thumb38, R.color.note_bg_special_38, 0, "special/special38_main", 0xffffffff),
    SPECIAL39(3, 439, R.mipmap.wp_special_thumb39, R.color.note_bg_special_39, 0, "special/special39_main2", 0xffffffff),

    // 网格
    GRID1(6, 501, R.mipmap.wp_grid_thumb1, R.color.note_bg_grid_01, 0, "grid/grid1_main"),
    /**
     * Grid entries use the single-path form, so only mainPath is set. GRID17 to GRID21 add a
     * trailing int that becomes textColor.
     */
    GRID2(6, 502, R.mipmap.wp_grid_thumb2, R.color.note_bg_grid_02, 0, "grid/grid2_main"),
    GRID3(6, 503, R.mipmap.wp_grid_thumb3, R.color.note_bg_grid_03, 0, "grid/grid3_main"),
    GRID4(6, 504, R.mipmap.wp_grid_thumb4, R.color.note_bg_grid_04, 0, "grid/grid4_main"),
    GRID5(6, 505, R.mipmap.wp_grid_thumb5, R.color.note_bg_grid_05, 0, "grid/grid5_main"),
    GRID6(6, 506, R.mipmap.wp_grid_thumb6, R.color.note_bg_grid_06, 0, "grid/grid6_main"),
    GRID7(6, 507, R.mipmap.wp_grid_thumb7, R.color.note_bg_grid_07, 0, "grid/grid7_main"),
    GRID8(6, 508, R.mipmap.wp_grid_thumb8, R.color.note_bg_grid_08, 0, "grid/grid8_main"),
    GRID9(6, 509, R.mipmap.wp_grid_thumb9, R.color.note_bg_grid_09, 0, "grid/grid9_main"),
    GRID10(6, 510, R.mipmap.wp_grid_thumb10, R.color.note_bg_grid_10, 0, "grid/grid10_main"),
    GRID11(6, 511, R.mipmap.wp_grid_thumb11, R.color.note_bg_grid_11, 0, "grid/grid11_main"),
    GRID12(6, 512, R.mipmap.wp_grid_thumb12, R.color.note_bg_grid_12, 0, "grid/grid12_main"),
    GRID13(6, 513, R.mipmap.wp_grid_thumb13, R.color.note_bg_grid_13, 0, "grid/grid13_main"),
    GRID14(6, 514, R.mipmap.wp_grid_thumb14, R.color.note_bg_grid_14, 0, "grid/grid14_main"),
    GRID15(6, 515, R.mipmap.wp_grid_thumb15, R.color.note_bg_grid_15, 0, "grid/grid15_main"),
    GRID16(6, 516, R.mipmap.wp_grid_thumb16, R.color.note_bg_grid_16, 0, "grid/grid16_main"),
    GRID17(6, 517, R.mipmap.wp_grid_thumb17, R.color.note_bg_grid_17, 0, "grid/grid17_main", 0xffffffff),
    GRID18(6, 518, R.mipmap.wp_grid_thumb18, R.color.note_bg_grid_18, 0, "grid/grid18_main", 0xffffffff),
    GRID19(6, 519, R.mipmap.wp_grid_thumb19, R.color.note_bg_grid_19, 0, "grid/grid19_main", 0xffffffff),
    GRID20(6, 520, R.mipmap.wp_grid_thumb20, R.color.note_bg_grid_20, 0, "grid/grid20_main", 0xffffffff),
    GRID21(6, 521, R.mipmap.wp_grid_thumb21, R.color.note_bg_grid_21, 0, "grid/grid21_main", 0xffffffff),


    // 节日
    HOLIDAY1(7, 601, R.mipmap.wp_holiday_thumb1, R.color.note_bg_holiday_01, 0, "holiday/holiday1_main", "", "holiday/holiday1_sub"),
    /**
     * Three strings with the first two empty leave only previewPath set, and contentRes is a
     * drawable rather than 0.
     */
    HOLIDAY2(7, 602, R.mipmap.wp_holiday_thumb2, R.color.note_bg_holiday_02, R.drawable.wallpaper_default_content, "", "", "holiday/holiday2_sub"),
    HOLIDAY3(7, 603, R.mipmap.wp_holiday_thumb3, R.color.note_bg_holiday_03, 0, "holiday/holiday3_main"),
    HOLIDAY4(7, 604, R.mipmap.wp_holiday_thumb4, R.color.note_bg_holiday_04, 0, "", "holiday/holiday4_main_sub"),
    HOLIDAY5(7, 605, R.mipmap.wp_holiday_thumb5, R.color.note_bg_holiday_05, 0, "", "holiday/holiday5_main_sub"),
    HOLIDAY6(7, 607, R.mipmap.wp_holiday_thumb6, R.color.note_bg_holiday_06, 0, "", "holiday/holiday6_main_sub"),
    /**
     * This entry fills mainPath and previewPath through the three-string overload, with subPath
     * left "".
     */
    HOLIDAY7(7, 606, R.mipmap.wp_holiday_thumb7, R.color.note_bg_holiday_07, 0, "holiday/holiday7_main", "", "holiday/holiday7_sub"),
    HOLIDAY8(7, 608, R.mipmap.wp_holiday_thumb8, R.color.note_bg_holiday_08, 0, "holiday/holiday8_main"),
    HOLIDAY9(7, 609, R.mipmap.wp_holiday_thumb9, R.color.note_bg_holiday_09, 0, "holiday/holiday9_main"),
    HOLIDAY10(7, 610, R.mipmap.wp_holiday_thumb10, R.color.note_bg_holiday_10, 0, "", "holiday/holiday10_main_sub"),
    HOLIDAY11(7, 611, R.mipmap.wp_holiday_thumb11, R.color.note_bg_holiday_11, 0, "", "holiday/holiday11_main_sub"),
    HOLIDAY12(7, 612, R.mipmap.wp_holiday_thumb12, R.color.note_bg_holiday_12, 0, "", "holiday/holiday12_main_sub", 0xffffffff),
    HOLIDAY13(7, 613, R.mipmap.wp_holiday_thumb13, R.color.note_bg_holiday_13, 0, "", "holiday/holiday13_main_sub", 0xffffffff),
    HOLIDAY14(7, 614, R.mipmap.wp_holiday_thumb14, R.color.note_bg_holiday_14, 0, "holiday/holiday14_main", 0xffffffff),
    HOLIDAY15(7, 615, R.mipmap.wp_holiday_thumb15, R.color.note_bg_holiday_15, 0, "holiday/holiday15_main", 0xffffffff),
    HOLIDAY16(7, 616, R.mipmap.wp_holiday_thumb16, R.color.note_bg_holiday_16, R.drawable.wallpaper_holiday16_content, "holiday/holiday16_main", 0xffffffff),
    HOLIDAY17(7, 617, R.mipmap.wp_holiday_thumb17, R.color.note_bg_holiday_17, 0, "", "holiday/holiday17_main_sub", 0xffffffff),
    HOLIDAY18(7, 618, R.mipmap.wp_holiday_thumb18, R.color.note_bg_holiday_18, 0, "holiday/holiday18_main", 0xffffffff),
    HOLIDAY19(7, 619, R.mipmap.wp_holiday_thumb19, R.color.note_bg_holiday_19, 0, "", "holiday/holiday19_main_sub", 0xffffffff),
    HOLIDAY20(7, 620, R.mipmap.wp_holiday_thumb20, R.color.note_bg_holiday_20, 0, "holiday/holiday20_main", 0xffffffff),
    HOLIDAY21(7, 621, R.mipmap.wp_holiday_thumb21, R.color.note_bg_holiday_21, 0, "holiday/holiday21_main", 0xffffffff),
    HOLIDAY22(7, 622, R.mipmap.wp_holiday_thumb22, R.color.note_bg_holiday_22, 0, "", "holiday/holiday22_main_sub", 0xffffffff),
    HOLIDAY23(7, 623, R.mipmap.wp_holiday_thumb23, R.color.note_bg_holiday_23, 0, "holiday/holiday23_main2", 0xffffffff),
    HOLIDAY24(7, 624, R.mipmap.wp_holiday_thumb24, R.color.note_bg_holiday_24, 0, "", "holiday/holiday24_main_sub", 0xffffffff),
    HOLIDAY25(7, 625, R.mipmap.wp_holiday_thumb25, R.color.note_bg_holiday_25, R.drawable.wallpaper_holiday25_content, "holiday/holiday25_main", 0xffffffff),
    HOLIDAY26(7, 626, R.mipmap.wp_holiday_thumb26, R.color.note_bg_holiday_26, 0, "holiday/holiday26_main", 0xffffffff),
    HOLIDAY27(7, 627, R.mipmap.wp_holiday_thumb27, R.color.note_bg_holiday_27, 0, "holiday/holiday27_main"),
    HOLIDAY28(7, 628, R.mipmap.wp_holiday_thumb28, R.color.note_bg_holiday_28, 0, "holiday/holiday28_main", 0xffffffff),
    HOLIDAY29(7, 629, R.mipmap.wp_holiday_thumb29, R.color.note_bg_holiday_29, 0, "holiday/holiday29_main", 0xffffffff),
    HOLIDAY30(7, 630, R.mipmap.wp_holiday_thumb30, R.color.note_bg_holiday_30, 0, "holiday/holiday30_main2", 0xffffffff),

    // 学校，上课
    SCHOOL1(5, 701, R.mipmap.wp_school_thumb1, R.color.note_bg_school_01, R.drawable.wallpaper_school1_content, "", "school/school1_main_sub"),
    /**
     * Two non-empty strings fill both mainPath and subPath, the only school entry with both set.
     */
    SCHOOL2(5, 702, R.mipmap.wp_school_thumb2, R.color.note_bg_school_02, 0, "school/school2_main2", "school/school2_main_sub"),
    SCHOOL3(5, 703, R.mipmap.wp_school_thumb3, R.color.note_bg_school_03, 0, "", "school/school3_main_sub"),
    SCHOOL4(5, 704, R.mipmap.wp_school_thumb4, R.color.note_bg_school_04, 0, "", "school/school4_main_sub"),
    SCHOOL5(5, 705, R.mipmap.wp_school_thumb5, R.color.note_bg_school_05, 0, "", "school/school5_main_sub"),
    SCHOOL6(5, 706, R.mipmap.wp_school_thumb6, R.color.note_bg_school_06, 0, "", "school/school6_main_sub"),
    SCHOOL7(5, 707, R.mipmap.wp_school_thumb7, R.color.note_bg_school_07, 0, "", "school/school7_main_sub"),
    SCHOOL8(5, 708, R.mipmap.wp_school_thumb8, R.color.note_bg_school_08, 0, "", "school/school8_main_sub"),
    SCHOOL9(5, 709, R.mipmap.wp_school_thumb9, R.color.note_bg_school_09, 0, "", "school/school9_main_sub"),
    /**
     * Passing "" as the second string stores the same result as the single-string form: mainPath
     * set, subPath "".
     */
    SCHOOL10(5, 710, R.mipmap.wp_school_thumb10, R.color.note_bg_school_10, 0, "school/school10_main2", ""),
    SCHOOL11(5, 711, R.mipmap.wp_school_thumb11, R.color.note_bg_school_11, 0, "", "school/school11_main_sub", 0xffffffff),
    SCHOOL12(5, 712, R.mipmap.wp_school_thumb12, R.color.note_bg_school_12, 0, "", "school/school12_main_sub", 0xffffffff),
    SCHOOL13(5, 713, R.mipmap.wp_school_thumb13, R.color.note_bg_school_13, 0, "", "school/school13_main_sub", 0xffffffff),
    SCHOOL14(5, 714, R.mipmap.wp_school_thumb14, R.color.note_bg_school_14, 0, "school/school14_main", 0xffffffff),


    /**
     * Cute entries are group 9 and fill only mainPath, except CUTE24 and CUTE25, which also fill
     * subPath.
     */
    CUTE01(9, 801, R.mipmap.wp_cute_thumb01, R.color.note_bg_cute_01, 0, "cute/cute01_main"),
    CUTE02(9, 802, R.mipmap.wp_cute_thumb02, R.color.note_bg_cute_02, 0, "cute/cute02_main"),
    CUTE03(9, 803, R.mipmap.wp_cute_thumb03, R.color.note_bg_cute_03, 0, "cute/cute03_main"),
    CUTE04(9, 804, R.mipmap.wp_cute_thumb04, R.color.note_bg_cute_04, 0, "cute/cute04_main"),
    CUTE05(9, 805, R.mipmap.wp_cute_thumb05, R.color.note_bg_cute_05, 0, "cute/cute05_main"),
    CUTE06(9, 806, R.mipmap.wp_cute_thumb06, R.color.note_bg_cute_06, 0, "cute/cute06_main"),
    CUTE07(9, 807, R.mipmap.wp_cute_thumb07, R.color.note_bg_cute_07, 0, "cute/cute07_main"),
    CUTE08(9, 808, R.mipmap.wp_cute_thumb08, R.color.note_bg_cute_08, 0, "cute/cute08_main"),
    CUTE09(9, 809, R.mipmap.wp_cute_thumb09, R.color.note_bg_cute_09, 0, "cute/cute09_main"),
    CUTE10(9, 810, R.mipmap.wp_cute_thumb10, R.color.note_bg_cute_10, 0, "cute/cute10_main"),
    CUTE11(9, 811, R.mipmap.wp_cute_thumb11, R.color.note_bg_cute_11, 0, "cute/cute11_main"),
    CUTE12(9, 812, R.mipmap.wp_cute_thumb12, R.color.note_bg_cute_12, 0, "cute/cute12_main"),
    CUTE13(9, 813, R.mipmap.wp_cute_thumb13, R.color.note_bg_cute_13, 0, "cute/cute13_main"),
    CUTE14(9, 814, R.mipmap.wp_cute_thumb14, R.color.note_bg_cute_14, 0, "cute/cute14_main"),
    CUTE15(9, 815, R.mipmap.wp_cute_thumb15, R.color.note_bg_cute_15, 0, "cute/cute15_main"),
    CUTE16(9, 816, R.mipmap.wp_cute_thumb16, R.color.note_bg_cute_16, 0, "cute/cute16_main"),
    CUTE17(9, 817, R.mipmap.wp_cute_thumb17, R.color.note_bg_cute_17, 0, "cute/cute17_main"),
    CUTE18(9, 818, R.mipmap.wp_cute_thumb18, R.color.note_bg_cute_18, 0, "cute/cute18_main"),
    CUTE19(9, 819, R.mipmap.wp_cute_thumb19, R.color.note_bg_cute_19, 0, "cute/cute19_main"),
    CUTE20(9, 820, R.mipmap.wp_cute_thumb20, R.color.note_bg_cute_20, 0, "cute/cute20_main"),
    CUTE21(9, 821, R.mipmap.wp_cute_thumb21, R.color.note_bg_cute_21, 0, "cute/cute21_main"),
    CUTE22(9, 822, R.mipmap.wp_cute_thumb22, R.color.note_bg_cute_22, 0, "cute/cute22_main"),
    CUTE23(9, 823, R.mipmap.wp_cute_thumb23, R.color.note_bg_cute_23, 0, "cute/cute23_main"),
    CUTE24(9, 824, R.mipmap.wp_cute_thumb24, R.color.note_bg_cute_24, 0, "cute/cute24_main", "cute/cute24_main_sub"),
    CUTE25(9, 825, R.mipmap.wp_cute_thumb25, R.color.note_bg_cute_25, 0, "cute/cute25_main", "cute/cute25_main_sub"),
    CUTE26(9, 826, R.mipmap.wp_cute_thumb26, R.color.note_bg_cute_26, 0, "cute/cute26_main"),
    CUTE27(9, 827, R.mipmap.wp_cute_thumb27, R.color.note_bg_cute_27, 0, "cute/cute27_main"),
    CUTE28(9, 828, R.mipmap.wp_cute_thumb28, R.color.note_bg_cute_28, 0, "cute/cute28_main"),
    CUTE29(9, 829, R.mipmap.wp_cute_thumb29, R.color.note_bg_cute_29, 0, "cute/cute29_main"),
    CUTE30(9, 830, R.mipmap.wp_cute_thumb30, R.color.note_bg_cute_30, 0, "cute/cute30_main"),
    CUTE31(9, 831, R.mipmap.wp_cute_thumb31, R.color.note_bg_cute_31, 0, "cute/cute31_main"),
    CUTE32(9, 832, R.mipmap.wp_cute_thumb32, R.color.note_bg_cute_32, 0, "cute/cute32_main"),
    CUTE33(9, 833, R.mipmap.wp_cute_thumb33, R.color.note_bg_cute_33, 0, "cute/cute33_main"),
    CUTE34(9, 834, R.mipmap.wp_cute_thumb34, R.color.note_bg_cute_34, 0, "cute/cute34_main"),
    CUTE35(9, 835, R.mipmap.wp_cute_thumb35, R.color.note_bg_cute_35, 0, "cute/cute35_main"),
    CUTE36(9, 836, R.mipmap.wp_cute_thumb36, R.color.note_bg_cute_36, 0, "cute/cute36_main"),

    // Group 100: switches between the normal and dark colors depending on dark mode.
    AUTO01(0x64, 10001, R.mipmap.wp_auto_thumb_01, R.color.note_bg_color_09, 0xff000000, R.color.note_bg_color_10, 0xffffffff, false),

    ;





    /**
     * Static fields of an enum are initialized after all constants are built, so no constructor
     * may touch byId; at that point it is still null.
     */
    private static final HashMap<Integer, NoteBackground> byId = new HashMap<>();

    static {
        // Runs once, on first use of the class, after every constant exists, so the map holds one
        // entry per distinct id.
        for (NoteBackground value : values()) {
            // HashMap.put replaces an existing mapping, so if two constants ever shared an id,
            // findById would return the one declared later.
            byId.put(value.id, value);
        }
    }

    /**
     * The category number from the first constructor argument. The value 100 is the only one the
     * getters test, and it switches on the dark-mode pair.
     */
    private final int groupType;
    private final int id;
    /**
     * Resource id from the second constructor position, passed as R.mipmap or R.drawable depending
     * on the entry.
     */
    private final int thumbRes;

    /**
     * Set only by the boolean constructor; for every other constant these stay 0 and false and are
     * never read, because the getters check groupType first.
     */
    private int darkBgColor;
    private int darkTextColor;
    /**
     * Mutable per-constant state. Because enum constants are singletons, a change through
     * setDarkMode is seen by every holder of AUTO01.
     */
    private boolean darkMode;
    /**
     * Holds whatever resource id the entry passed: a color resource for most groups, a drawable
     * for gradients, and for AUTO01 the light-mode value.
     */
    private int bgColor;

    /**
     * 0 when an entry has no content drawable; the only nonzero values come from the few entries
     * that pass an R.drawable id here.
     */
    private final int contentRes;
    /**
     * The three paths are "" rather than null when absent, since each constant passes only string
     * literals and the shorter constructors fill in "".
     */
    private final String mainPath;
    private final String subPath;
    private final String previewPath;

    /**
     * Defaults to 0xff000000 unless the entry passes a trailing int; for AUTO01 it is the
     * light-mode text color.
     */
    private int textColor;
    /**
     * 0 unless set through the six- or seven-int overloads.
     */
    private final int tintColor;


    /**
     * Never returns null for a known id. For an unknown id such as 999, byId has no entry,
     * findById yields null, and the result is MaterialCatalog.defaultMaterial.
     */
    public static NoteBackground fromId(int id) {
        NoteBackground result = findById(id);
        return result != null ? result : MaterialCatalog.defaultMaterial;
    }

    /**
     * Returns null for ids not in the catalog; the int key is autoboxed to match the Integer keys
     * stored in byId.
     */
    public static NoteBackground findById(int id) {
        return byId.get(id);
    }

    /**
     * Every short constructor forwards to the ten-argument one, filling omitted paths with "",
     * tintColor with 0 and textColor with 0xff000000 unless supplied.
     */
    NoteBackground(int groupType, int id, int thumbRes, int bgColor, int contentRes) {
        this(groupType, id, thumbRes, bgColor, contentRes, "", "", "", 0, 0xff000000);
    }

    /**
     * The sixth int is the tint; Java picks this overload over the String ones purely by argument
     * type.
     */
    NoteBackground(int groupType, int id, int thumbRes, int bgColor, int contentRes, int tintColor) {
        this(groupType, id, thumbRes, bgColor, contentRes, "", "", "", tintColor, 0xff000000);
    }

    /**
     * Seven ints: the sixth is tint and the seventh text color, which is how COLOR10 sets
     * textColor to -1.
     */
    NoteBackground(int groupType, int id, int thumbRes, int bgColor, int contentRes, int tintColor, int textColor) {
        this(groupType, id, thumbRes, bgColor, contentRes, "", "", "", tintColor, textColor);
    }

    /**
     * Chosen when the sixth argument is a String; that string always becomes mainPath.
     */
    NoteBackground(int groupType, int id, int thumbRes, int bgColor, int contentRes, String mainPath) {
        this(groupType, id, thumbRes, bgColor, contentRes, mainPath, "", "", 0, 0xff000000);
    }

    /**
     * String followed by int: the int is the text color, used by the special, grid, holiday and
     * school entries that pass 0xffffffff.
     */
    NoteBackground(int groupType, int id, int thumbRes, int bgColor, int contentRes, String mainPath, int textColor) {
        this(groupType, id, thumbRes, bgColor, contentRes, mainPath, "", "", 0, textColor);
    }

    /**
     * Two strings map to mainPath then subPath; an empty first string is how entries set only a
     * sub path.
     */
    NoteBackground(int groupType, int id, int thumbRes, int bgColor, int contentRes, String mainPath, String subPath) {
        this(groupType, id, thumbRes, bgColor, contentRes, mainPath, subPath, "", 0, 0xff000000);
    }

    /**
     * Two strings plus an int: the int becomes textColor while tintColor stays 0.
     */
    NoteBackground(int groupType, int id, int thumbRes, int bgColor, int contentRes, String mainPath, String subPath, int textColor) {
        this(groupType, id, thumbRes, bgColor, contentRes, mainPath, subPath, "", 0, textColor);
    }

    /**
     * The third string always goes to previewPath, never to subPath, whatever its text says.
     */
    NoteBackground(int groupType, int id, int thumbRes, int bgColor, int contentRes, String mainPath, String subPath, String previewPath) {
        this(groupType, id, thumbRes, bgColor, contentRes, mainPath, subPath, previewPath, 0, 0xff000000);
    }

    /**
     * Fields differ from the other overloads: the fifth argument is textColor, not contentRes, and
     * contentRes is forced to 0. The dark fields are assigned after this(...) because that call
     * must come first. For AUTO01 this gives bgColor note_bg_color_09, textColor 0xff000000,
     * darkBgColor note_bg_color_10 and darkTextColor 0xffffffff.
     */
    NoteBackground(int groupType, int id, int thumbRes, int bgColor, int textColor, int darkBgColor, int darkTextColor, boolean darkMode) {
        this(groupType, id, thumbRes, bgColor, 0, "", "", "", 0, textColor);
        this.darkBgColor = darkBgColor;
        this.darkTextColor = darkTextColor;
        this.darkMode = darkMode;
    }

    /**
     * Leaves darkBgColor, darkTextColor and darkMode at their defaults; only the boolean overload
     * sets them afterwards.
     */
    NoteBackground(int groupType, int id, int thumbRes, int bgColor, int contentRes, String mainPath,
                   String subPath, String previewPath, int tintColor, int textColor) {
        this.groupType = groupType;
        this.id = id;
        this.thumbRes = thumbRes;
        this.bgColor = bgColor;

        this.contentRes = contentRes;
        this.mainPath = mainPath;
        this.subPath = subPath;
        this.previewPath = previewPath;

        this.tintColor = tintColor;
        this.textColor = textColor;
    }

    /**
     * Changes only AUTO01's flag, so other constants keep returning their single bgColor and
     * textColor. Callers must call this again when the theme changes, since nothing else updates
     * the flag.
     */
    public static void setDarkMode(boolean b) {
        AUTO01.darkMode = b;
    }

    /**
     * 0 means the entry has no content drawable.
     */
    public int getContentRes() {
        return contentRes;
    }

    public int getId() {
        return id;
    }

    /**
     * For groupType 100 the dark flag chooses the value. With AUTO01, getBgColor returns
     * R.color.note_bg_color_09 until setDarkMode(true), then R.color.note_bg_color_10. Every other
     * group returns bgColor regardless of the flag.
     */
    public int getBgColor() {
        if (groupType == 100) {
            if (darkMode) {
                return darkBgColor;
            } else {
                return bgColor;
            }
        } else {
            return bgColor;
        }
    }

    public String getMainPath() {
        return mainPath;
    }

    public String getSubPath() {
        return subPath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    /**
     * Mirrors getBgColor. For AUTO01 it returns 0xff000000 while darkMode is false and 0xffffffff
     * after setDarkMode(true); other groups always return textColor.
     */
    public int getTextColor() {
        if (groupType == 100) {
            if (darkMode) {
                return darkTextColor;
            } else {
                return textColor;
            }
        } else {
            return textColor;
        }
    }

    /**
     * Resource id used as the entry's thumbnail.
     */
    public int getThumbRes() {
        return thumbRes;
    }

    /**
     * 0 for every entry except COLOR51 to COLOR59.
     */
    public int getTintColor() {
        return tintColor;
    }

    /**
     * Returns 1, 3 to 9, or 100 for the shown constants, matching the first constructor argument.
     */
    public int getGroupType() {
        return groupType;
    }
}
