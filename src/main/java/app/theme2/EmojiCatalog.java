/*
 * Static catalog of five emoji categories. One index selects a category across typeIds,
 * thumbResIds and getPresetsByType, and registerAll loads every category's presets into a single
 * tree.
 */
package app.theme2;

import app.emoji.EmojiNode;
import app.emoji.EmojiPresetLists;
import app.emoji.EmojiTree;

import com.prisario.richeditorlibrary.model.emoji.EmojiPreset;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情分类目录
 */
public class EmojiCatalog {

    /**
     * Index i here, thumbResIds[i] and getPresetsByType(i) all refer to the same category, so the
     * three must be kept in step.
     */
    public static final int[] typeIds = {0, 1, 2, 3, 4};

    public static final int[] thumbResIds = {
            com.task.notes.R.mipmap.emo_normal_30,
            com.task.notes.R.mipmap.emo_food_13,
            com.task.notes.R.mipmap.emo_animal_8,
            com.task.notes.R.mipmap.emo_live_08,
            com.task.notes.R.mipmap.emo_plant_05
    };

    /**
     * Adds all five preset lists under the same root, in category order.
     */
    public static void registerAll(EmojiNode root) {
        EmojiTree.buildTree(root, EmojiPresetLists.normalPresets());
        EmojiTree.buildTree(root, EmojiPresetLists.foodPresets());
        EmojiTree.buildTree(root, EmojiPresetLists.animalPresets());
        EmojiTree.buildTree(root, EmojiPresetLists.livePresets());
        EmojiTree.buildTree(root, EmojiPresetLists.plantPresets());
    }

    public static List<EmojiPreset> getPresetsByType(int type) {
        if (type == 0) return EmojiPresetLists.normalPresets();
        if (type == 1) return EmojiPresetLists.foodPresets();
        if (type == 2) return EmojiPresetLists.animalPresets();
        if (type == 3) return EmojiPresetLists.livePresets();
        if (type == 4) return EmojiPresetLists.plantPresets();
        // Any type outside 0 to 4 gets a new empty list.
        return new ArrayList<>();
    }
}
