/*
 * Static catalog of doodle backgrounds grouped into categories. Each category is keyed by a string
 * resource id in typeNames, and its position in that array is the category index. getBgsByType
 * builds the list for one key, indexOfResName finds a background's position in such a list, and
 * findTypeIndex maps a background name back to a category index by scanning the lists. No state is
 * kept, so every lookup rebuilds fresh lists.
 */
package app.theme2;

import app.common.CollectionUtils;

import com.prisario.richeditorlibrary.entity.DoodleBg;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦背景分类目录
 */
public class DoodleCatalog {

    /**
     * The order here sets the index findTypeIndex returns: 0 hot, 1 common, 2 plan, 3 classic, 4
     * trendy. Reordering shifts the result for every name.
     */
    public static final int[] typeNames = {
            R.string.material_type_hot,
            R.string.material_type_common,
            R.string.material_type_plan,
            R.string.material_type_classic,
            R.string.material_type_trendy
    };

    /**
     * This is the resource id of the hot category, not an array index; methods compare incoming
     * values against it.
     */
    public static final int defaultType = typeNames[0];

    /**
     * Calls getResName().equals on every entry, so it depends on the lists from getBgsByType,
     * where no name is null.
     */
    private static boolean containsResName(List<DoodleBg> data, String str) {
        return CollectionUtils.indexOf(data, d -> d.getResName().equals(str)) != -1;
    }

    /**
     * Returns the position of the named background in data, or -1 when it is absent. With no name,
     * it picks position 0 for the hot and common categories and -1 for every other type.
     */
    public static int indexOfResName(List<DoodleBg> data, int type, String str) {
        if (str != null) {
            // Comparing from str tolerates entries whose name is null; if a name repeats, the
            // first match wins.
            return CollectionUtils.indexOf(data, d -> str.equals(d.getResName()));
        }
        // Example: a null name with the plan id gives -1, and with the common id gives 0.
        return (type == defaultType || type == typeNames[1]) ? 0 : -1;
    }

    /**
     * defaultIndex is compared with the resource id defaultType. The result is 0 only if the hot
     * id was passed and the hot list holds the name; otherwise it is the first of categories 1 to
     * 4 that holds it, and 0 when none does.
     */
    public static int findTypeIndex(String resName, int defaultIndex) {
        if (resName == null) {
            // With no name, the hot id maps to 0 and any other value maps to 1, the common
            // category.
            return defaultIndex == defaultType ? 0 : 1;
        }
        // Example: doodle_bg_203 with the hot id returns 0 here. With any other value this check
        // fails, and the loop finds the name in plan and returns 2.
        if (containsResName(getBgsByType(defaultType), resName) && defaultIndex == defaultType) {
            return 0;
        }
        // Each step builds a fresh list, and the first category that lists the name wins, in the
        // order common, plan, classic, trendy. Every hot name also appears in one of these, so
        // doodle_bg_00 gives 1 and doodle_bg_101 gives 3.
        for (int i = 1; i < typeNames.length; i++) {
            if (containsResName(getBgsByType(typeNames[i]), resName)) {
                return i;
            }
        }
        // Reached only for names that are in no category; the hot index is used for them.
        return 0;
    }

    /**
     * Returns a new mutable list on each call, so callers can change it without affecting others.
     * List order fixes the positions indexOfResName returns. Types are matched by resource id
     * value, so the branch order need not follow typeNames.
     */
    public static List<DoodleBg> getBgsByType(int type) {
        if (type == R.string.material_type_hot) {
            // 28 entries: six names that are also in common, then odd-numbered names from classic
            // (six), plan (ten) and trendy (six). The capacity of 30 is only a sizing hint.
            List<DoodleBg> list = new ArrayList<>(30);
            // These six, and every entry in common, pass a third argument of true. Everything from
            // doodle_bg_101 on, and the classic, plan and trendy lists, use the two-argument
            // constructor.
            list.add(new DoodleBg("doodle_bg_00", R.mipmap.doodle_bg_00_thumb, true));
            list.add(new DoodleBg("doodle_bg_01", R.mipmap.doodle_bg_01_thumb, true));
            list.add(new DoodleBg("doodle_bg_03", R.mipmap.doodle_bg_03_thumb, true));
            list.add(new DoodleBg("doodle_bg_05", R.mipmap.doodle_bg_05_thumb, true));
            list.add(new DoodleBg("doodle_bg_07", R.mipmap.doodle_bg_07_thumb, true));
            list.add(new DoodleBg("doodle_bg_09", R.mipmap.doodle_bg_09_thumb, true));
            // Odd names from 101 to 111, each also listed under classic.
            list.add(new DoodleBg("doodle_bg_101", R.mipmap.doodle_bg_101_thumb));
            list.add(new DoodleBg("doodle_bg_103", R.mipmap.doodle_bg_103_thumb));
            list.add(new DoodleBg("doodle_bg_105", R.mipmap.doodle_bg_105_thumb));
            list.add(new DoodleBg("doodle_bg_107", R.mipmap.doodle_bg_107_thumb));
            list.add(new DoodleBg("doodle_bg_109", R.mipmap.doodle_bg_109_thumb));
            list.add(new DoodleBg("doodle_bg_111", R.mipmap.doodle_bg_111_thumb));
            // Odd names from 201 to 219, each also listed under plan.
            list.add(new DoodleBg("doodle_bg_201", R.mipmap.doodle_bg_201_thumb));
            list.add(new DoodleBg("doodle_bg_203", R.mipmap.doodle_bg_203_thumb));
            list.add(new DoodleBg("doodle_bg_205", R.mipmap.doodle_bg_205_thumb));
            list.add(new DoodleBg("doodle_bg_207", R.mipmap.doodle_bg_207_thumb));
            list.add(new DoodleBg("doodle_bg_209", R.mipmap.doodle_bg_209_thumb));
            list.add(new DoodleBg("doodle_bg_211", R.mipmap.doodle_bg_211_thumb));
            list.add(new DoodleBg("doodle_bg_213", R.mipmap.doodle_bg_213_thumb));
            list.add(new DoodleBg("doodle_bg_215", R.mipmap.doodle_bg_215_thumb));
            list.add(new DoodleBg("doodle_bg_217", R.mipmap.doodle_bg_217_thumb));
            list.add(new DoodleBg("doodle_bg_219", R.mipmap.doodle_bg_219_thumb));
            // Odd names from 301 to 311, each also listed under trendy.
            list.add(new DoodleBg("doodle_bg_301", R.mipmap.doodle_bg_301_thumb));
            list.add(new DoodleBg("doodle_bg_303", R.mipmap.doodle_bg_303_thumb));
            list.add(new DoodleBg("doodle_bg_305", R.mipmap.doodle_bg_305_thumb));
            list.add(new DoodleBg("doodle_bg_307", R.mipmap.doodle_bg_307_thumb));
            list.add(new DoodleBg("doodle_bg_309", R.mipmap.doodle_bg_309_thumb));
            list.add(new DoodleBg("doodle_bg_311", R.mipmap.doodle_bg_311_thumb));
            return list;
        } else if (type == R.string.material_type_common) {
            // Sixteen names, 00 to 15, not in numeric order. Numbers whose remainder mod 4 is 0 or
            // 3 come first (00, 03, 04, 07 …), then those with 1 or 2, so doodle_bg_01 sits at
            // position 8.
            List<DoodleBg> list = new ArrayList<>(16);
            list.add(new DoodleBg("doodle_bg_00", R.mipmap.doodle_bg_00_thumb, true));
            list.add(new DoodleBg("doodle_bg_03", R.mipmap.doodle_bg_03_thumb, true));
            list.add(new DoodleBg("doodle_bg_04", R.mipmap.doodle_bg_04_thumb, true));
            list.add(new DoodleBg("doodle_bg_07", R.mipmap.doodle_bg_07_thumb, true));
            list.add(new DoodleBg("doodle_bg_08", R.mipmap.doodle_bg_08_thumb, true));
            list.add(new DoodleBg("doodle_bg_11", R.mipmap.doodle_bg_11_thumb, true));
            list.add(new DoodleBg("doodle_bg_12", R.mipmap.doodle_bg_12_thumb, true));
            list.add(new DoodleBg("doodle_bg_15", R.mipmap.doodle_bg_15_thumb, true));
            list.add(new DoodleBg("doodle_bg_01", R.mipmap.doodle_bg_01_thumb, true));
            list.add(new DoodleBg("doodle_bg_02", R.mipmap.doodle_bg_02_thumb, true));
            list.add(new DoodleBg("doodle_bg_05", R.mipmap.doodle_bg_05_thumb, true));
            list.add(new DoodleBg("doodle_bg_06", R.mipmap.doodle_bg_06_thumb, true));
            list.add(new DoodleBg("doodle_bg_09", R.mipmap.doodle_bg_09_thumb, true));
            list.add(new DoodleBg("doodle_bg_10", R.mipmap.doodle_bg_10_thumb, true));
            list.add(new DoodleBg("doodle_bg_13", R.mipmap.doodle_bg_13_thumb, true));
            list.add(new DoodleBg("doodle_bg_14", R.mipmap.doodle_bg_14_thumb, true));
            return list;
        } else if (type == R.string.material_type_classic) {
            // Twenty-three names, 101 to 123, split the same way: eleven starting at 103, then
            // twelve starting at 101, so doodle_bg_101 sits at position 11.
            List<DoodleBg> list = new ArrayList<>(23);
            list.add(new DoodleBg("doodle_bg_103", R.mipmap.doodle_bg_103_thumb));
            list.add(new DoodleBg("doodle_bg_104", R.mipmap.doodle_bg_104_thumb));
            list.add(new DoodleBg("doodle_bg_107", R.mipmap.doodle_bg_107_thumb));
            list.add(new DoodleBg("doodle_bg_108", R.mipmap.doodle_bg_108_thumb));
            list.add(new DoodleBg("doodle_bg_111", R.mipmap.doodle_bg_111_thumb));
            list.add(new DoodleBg("doodle_bg_112", R.mipmap.doodle_bg_112_thumb));
            list.add(new DoodleBg("doodle_bg_115", R.mipmap.doodle_bg_115_thumb));
            list.add(new DoodleBg("doodle_bg_116", R.mipmap.doodle_bg_116_thumb));
            list.add(new DoodleBg("doodle_bg_119", R.mipmap.doodle_bg_119_thumb));
            list.add(new DoodleBg("doodle_bg_120", R.mipmap.doodle_bg_120_thumb));
            list.add(new DoodleBg("doodle_bg_123", R.mipmap.doodle_bg_123_thumb));
            list.add(new DoodleBg("doodle_bg_101", R.mipmap.doodle_bg_101_thumb));
            list.add(new DoodleBg("doodle_bg_102", R.mipmap.doodle_bg_102_thumb));
            list.add(new DoodleBg("doodle_bg_105", R.mipmap.doodle_bg_105_thumb));
            list.add(new DoodleBg("doodle_bg_106", R.mipmap.doodle_bg_106_thumb));
            list.add(new DoodleBg("doodle_bg_109", R.mipmap.doodle_bg_109_thumb));
            list.add(new DoodleBg("doodle_bg_110", R.mipmap.doodle_bg_110_thumb));
            list.add(new DoodleBg("doodle_bg_113", R.mipmap.doodle_bg_113_thumb));
            list.add(new DoodleBg("doodle_bg_114", R.mipmap.doodle_bg_114_thumb));
            list.add(new DoodleBg("doodle_bg_117", R.mipmap.doodle_bg_117_thumb));
            list.add(new DoodleBg("doodle_bg_118", R.mipmap.doodle_bg_118_thumb));
            list.add(new DoodleBg("doodle_bg_121", R.mipmap.doodle_bg_121_thumb));
            list.add(new DoodleBg("doodle_bg_122", R.mipmap.doodle_bg_122_thumb));
            return list;
        } else if (type == R.string.material_type_plan) {
            // Twenty-eight names, 201 to 228: fourteen starting at 203, then fourteen starting at
            // 201, so doodle_bg_201 sits at position 14.
            List<DoodleBg> list = new ArrayList<>(28);
            list.add(new DoodleBg("doodle_bg_203", R.mipmap.doodle_bg_203_thumb));
            list.add(new DoodleBg("doodle_bg_204", R.mipmap.doodle_bg_204_thumb));
            list.add(new DoodleBg("doodle_bg_207", R.mipmap.doodle_bg_207_thumb));
            list.add(new DoodleBg("doodle_bg_208", R.mipmap.doodle_bg_208_thumb));
            list.add(new DoodleBg("doodle_bg_211", R.mipmap.doodle_bg_211_thumb));
            list.add(new DoodleBg("doodle_bg_212", R.mipmap.doodle_bg_212_thumb));
            list.add(new DoodleBg("doodle_bg_215", R.mipmap.doodle_bg_215_thumb));
            list.add(new DoodleBg("doodle_bg_216", R.mipmap.doodle_bg_216_thumb));
            list.add(new DoodleBg("doodle_bg_219", R.mipmap.doodle_bg_219_thumb));
            list.add(new DoodleBg("doodle_bg_220", R.mipmap.doodle_bg_220_thumb));
            list.add(new DoodleBg("doodle_bg_223", R.mipmap.doodle_bg_223_thumb));
            list.add(new DoodleBg("doodle_bg_224", R.mipmap.doodle_bg_224_thumb));
            list.add(new DoodleBg("doodle_bg_227", R.mipmap.doodle_bg_227_thumb));
            list.add(new DoodleBg("doodle_bg_228", R.mipmap.doodle_bg_228_thumb));
            list.add(new DoodleBg("doodle_bg_201", R.mipmap.doodle_bg_201_thumb));
            list.add(new DoodleBg("doodle_bg_202", R.mipmap.doodle_bg_202_thumb));
            list.add(new DoodleBg("doodle_bg_205", R.mipmap.doodle_bg_205_thumb));
            list.add(new DoodleBg("doodle_bg_206", R.mipmap.doodle_bg_206_thumb));
            list.add(new DoodleBg("doodle_bg_209", R.mipmap.doodle_bg_209_thumb));
            list.add(new DoodleBg("doodle_bg_210", R.mipmap.doodle_bg_210_thumb));
            list.add(new DoodleBg("doodle_bg_213", R.mipmap.doodle_bg_213_thumb));
            list.add(new DoodleBg("doodle_bg_214", R.mipmap.doodle_bg_214_thumb));
            list.add(new DoodleBg("doodle_bg_217", R.mipmap.doodle_bg_217_thumb));
            list.add(new DoodleBg("doodle_bg_218", R.mipmap.doodle_bg_218_thumb));
            list.add(new DoodleBg("doodle_bg_221", R.mipmap.doodle_bg_221_thumb));
            list.add(new DoodleBg("doodle_bg_222", R.mipmap.doodle_bg_222_thumb));
            list.add(new DoodleBg("doodle_bg_225", R.mipmap.doodle_bg_225_thumb));
            list.add(new DoodleBg("doodle_bg_226", R.mipmap.doodle_bg_226_thumb));
            return list;
        } else if (type == R.string.material_type_trendy) {
            // Nineteen names, 301 to 319: nine starting at 303, then ten starting at 301, so
            // doodle_bg_301 sits at position 9.
            List<DoodleBg> list = new ArrayList<>(19);
            list.add(new DoodleBg("doodle_bg_303", R.mipmap.doodle_bg_303_thumb));
            list.add(new DoodleBg("doodle_bg_304", R.mipmap.doodle_bg_304_thumb));
            list.add(new DoodleBg("doodle_bg_307", R.mipmap.doodle_bg_307_thumb));
            list.add(new DoodleBg("doodle_bg_308", R.mipmap.doodle_bg_308_thumb));
            list.add(new DoodleBg("doodle_bg_311", R.mipmap.doodle_bg_311_thumb));
            list.add(new DoodleBg("doodle_bg_312", R.mipmap.doodle_bg_312_thumb));
            list.add(new DoodleBg("doodle_bg_315", R.mipmap.doodle_bg_315_thumb));
            list.add(new DoodleBg("doodle_bg_316", R.mipmap.doodle_bg_316_thumb));
            list.add(new DoodleBg("doodle_bg_319", R.mipmap.doodle_bg_319_thumb));
            list.add(new DoodleBg("doodle_bg_301", R.mipmap.doodle_bg_301_thumb));
            list.add(new DoodleBg("doodle_bg_302", R.mipmap.doodle_bg_302_thumb));
            list.add(new DoodleBg("doodle_bg_305", R.mipmap.doodle_bg_305_thumb));
            list.add(new DoodleBg("doodle_bg_306", R.mipmap.doodle_bg_306_thumb));
            list.add(new DoodleBg("doodle_bg_309", R.mipmap.doodle_bg_309_thumb));
            list.add(new DoodleBg("doodle_bg_310", R.mipmap.doodle_bg_310_thumb));
            list.add(new DoodleBg("doodle_bg_313", R.mipmap.doodle_bg_313_thumb));
            list.add(new DoodleBg("doodle_bg_314", R.mipmap.doodle_bg_314_thumb));
            list.add(new DoodleBg("doodle_bg_317", R.mipmap.doodle_bg_317_thumb));
            list.add(new DoodleBg("doodle_bg_318", R.mipmap.doodle_bg_318_thumb));
            return list;
        }
        // Any other id gets an empty list, so name lookups over it find nothing.
        return new ArrayList<>();
    }
}
