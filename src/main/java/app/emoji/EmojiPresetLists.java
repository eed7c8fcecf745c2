/*
 * Builds five fixed lists of emoji presets, one per picker category, and hands each out on
 * request. Every method follows the same steps: allocate an ArrayList sized to its entry count,
 * add one EmojiPreset per line (an R.mipmap resource id paired with an escape-encoded string
 * literal), then return the list. The methods share no state and do not call each other, so they
 * may be called in any order and any number of times. The list order is the order of the add
 * calls, not the numeric suffix in the resource names.
 */
package app.emoji;

import com.prisario.richeditorlibrary.model.emoji.EmojiPreset;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static factory methods and no fields. Each call allocates a fresh list and fresh
 * EmojiPreset objects, so a caller that sorts, filters or removes entries from its list does not
 * change what a later call returns.
 */
public class EmojiPresetLists {
    /**
     * 动物
     */
    public static List<EmojiPreset> animalPresets(){
        //动物表情列表
        List<EmojiPreset> animals = new ArrayList<>(24);
        // The initial capacity of 24 equals the number of add calls below, so the backing array
        // never has to grow. Adding an entry without raising the capacity still works, because
        // ArrayList just grows once.
        animals.add(new EmojiPreset(R.mipmap.emo_animal_1,"\uD83D\uDC35"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_2,"\uD83D\uDC18"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_3,"\uD83E\uDD89"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_4,"\uD83D\uDC3C"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_5,"\uD83D\uDC31"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_6,"\uD83D\uDC2D"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_7,"\uD83D\uDC2E"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_8,"\uD83D\uDC3B"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_9,"\uD83D\uDC0A"));
        // The suffix 10 is not used, so from here on list position and resource suffix differ by
        // two. For example, emo_animal_11 lands at index 9, and emo_animal_25 at the last index,
        // 23.
        animals.add(new EmojiPreset(R.mipmap.emo_animal_11,"\uD83D\uDC26"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_12,"\uD83D\uDC37"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_13,"\uD83E\uDD92"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_14,"\uD83D\uDC10"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_15,"\uD83D\uDC3F"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_16,"\uD83E\uDD81"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_17,"\uD83D\uDC27"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_18,"\uD83E\uDD84"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_19,"\uD83E\uDD8A"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_20,"\uD83E\uDD93"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_21,"\uD83D\uDC2F"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_22,"\uD83D\uDC11"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_23,"\uD83D\uDC2A"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_24,"\uD83D\uDC36"));
        animals.add(new EmojiPreset(R.mipmap.emo_animal_25,"\uD83D\uDC14"));
        // Returns the new mutable list, 24 entries long, which this method no longer refers to.
        return animals;
    }

    /**
     * 食物
     */
    public static List<EmojiPreset> foodPresets(){
        //食物表情列表
        List<EmojiPreset> foods = new ArrayList<>(41);
        // Entries are added in string order of the resource names, not numeric order: 11 to 19,
        // then 2, 20 to 29, then 3, 30 to 39, and so on. As a result emo_food_11 sits at index 0
        // and emo_food_2 at index 9. Suffixes 1 and 10 are not used, which leaves 41 entries to
        // match the capacity.
        foods.add(new EmojiPreset(R.mipmap.emo_food_11,"\uD83C\uDF4C"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_12,"\uD83F\uDF80"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_13,"\uD83C\uDF4E"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_14,"\uD83C\uDF52"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_15,"\uD83C\uDF49"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_16,"\uD83C\uDF53"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_17,"\uD83C\uDF47"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_18,"\uD83C\uDF4D"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_19,"\uD83C\uDF50"));
        // The first single-digit suffix follows emo_food_19, so index 9 holds suffix 2 and index
        // 10 holds suffix 20.
        foods.add(new EmojiPreset(R.mipmap.emo_food_2,"\uD83E\uDD6C"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_20,"\uD83C\uDF51"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_21,"\uD83F\uDF81"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_22,"\uD83E\uDD65"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_23,"\uD83F\uDF82"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_24,"\uD83F\uDF83"));
        // The extra space after the comma is only formatting. The argument order is the same as on
        // every other line.
        foods.add(new EmojiPreset(R.mipmap.emo_food_25, "\uD83E\uDDC0"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_26,"\uD83C\uDF7F"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_27,"\uD83C\uDF5E"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_28,"\uD83C\uDF7A"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_29,"\uD83C\uDF73"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_3,"\uD83C\uDF46"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_30,"\uD83C\uDF55"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_31,"\uD83E\uDD56"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_32,"\uD83C\uDF66"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_33,"\uD83F\uDF84"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_34,"\uD83C\uDF57"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_35,"\uD83F\uDF85"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_36,"\uD83E\uDDC1"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_37,"\uD83D\uDC20"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_38,"\uD83F\uDF86"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_39,"\uD83E\uDD64"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_4,"\uD83C\uDF45"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_40,"\uD83C\uDF75"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_41,"\uD83C\uDF69"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_42,"\uD83E\uDD57"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_43,"\uD83C\uDF2E"));
        // The trailing single-digit suffixes 5 to 9 follow emo_food_43 and take the last five
        // indices, 36 to 40.
        foods.add(new EmojiPreset(R.mipmap.emo_food_5,"\uD83E\uDDC4"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_6,"\uD83E\uDDC5"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_7,"\uD83E\uDD6D"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_8,"\uD83C\uDF4B"));
        foods.add(new EmojiPreset(R.mipmap.emo_food_9,"\uD83C\uDF4A"));
        // Returns the new 41-entry list. Positions here follow the add order traced above, so code
        // that looks up entries by index must use that order, not the resource suffix.
        return foods;
    }

    /**
     * 日常生活
     */
    public static List<EmojiPreset> livePresets(){
        //生活表情列表
        List<EmojiPreset> lives = new ArrayList<>(27);
        // Suffixes run 01 to 27 with no gaps, so index equals suffix minus one. For example,
        // emo_live_01 is at index 0 and emo_live_27 at index 26. Blank lines split the calls into
        // groups of six only in the source and do not affect the list.
        lives.add(new EmojiPreset(R.mipmap.emo_live_01,"\uD83C\uDFF7"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_02,"\uD83D\uDE9A"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_03,"\uD83E\uDD7E"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_04,"\uD83E\uDDE5"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_05,"\uD83D\uDCB3"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_06,"\uD83D\uDCF7"));

        // The second group of six starts at index 6.
        lives.add(new EmojiPreset(R.mipmap.emo_live_07,"\uD83F\uDF87"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_08,"\uD83D\uDC55"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_09,"\uD83F\uDF88"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_10,"\uD83D\uDCB5"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_11,"\uD83D\uDC5B"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_12,"\uD83D\uDC59"));

        // The third group covers indices 12 to 17.
        lives.add(new EmojiPreset(R.mipmap.emo_live_13,"\uD83E\uDE72"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_14,"\uD83C\uDF7C"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_15,"\uD83D\uDC52"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_16,"\uD83D\uDC57"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_17,"\uD83D\uDECD"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_18,"\uD83D\uDCE6"));

        // The fourth group covers indices 18 to 23.
        lives.add(new EmojiPreset(R.mipmap.emo_live_19,"\uD83D\uDC56"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_20,"\uD83E\uDDFA"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_21,"\uD83D\uDED2"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_22,"\uD83D\uDC60"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_23,"\uD83C\uDFA7"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_24,"\uD83E\uDDFE"));

        // The last group has three entries, indices 24 to 26, which brings the total to the
        // capacity of 27: four groups of six plus three.
        lives.add(new EmojiPreset(R.mipmap.emo_live_25,"\uD83C\uDFEA"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_26,"\uD83F\uDF89"));
        lives.add(new EmojiPreset(R.mipmap.emo_live_27,"\uD83F\uDF8A"));

        // Returns the new 27-entry list, ordered by suffix.
        return lives;
    }

    /**
     * 植物
     */
    public static List<EmojiPreset> plantPresets(){
        //植物花草表情列表
        List<EmojiPreset> plants = new ArrayList<>(39);
        // Suffixes 01 to 39 are all used in order, so index equals suffix minus one. Blank lines
        // mark groups of eight in the source only: 4 × 8 + 7 = 39, which matches the capacity.
        plants.add(new EmojiPreset(R.mipmap.emo_plant_01,"\uD83F\uDF95"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_02,"\uD83F\uDF96"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_03,"\uD83F\uDF97"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_04,"\uD83F\uDF98"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_05,"\uD83C\uDFF5"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_06,"\uD83F\uDF99"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_07,"\uD83C\uDF38"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_08,"\uD83C\uDF31"));

        // The second group of eight starts at index 8 with emo_plant_09.
        plants.add(new EmojiPreset(R.mipmap.emo_plant_09,"\uD83F\uDF9A"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_10,"\uD83F\uDF9B"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_11,"\uD83C\uDF40"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_12,"\uD83C\uDF3C"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_13,"\uD83F\uDF9C"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_14,"\uD83F\uDF9D"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_15,"\uD83C\uDF3A"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_16,"\uD83F\uDF9E"));

        // The third group covers indices 16 to 23.
        plants.add(new EmojiPreset(R.mipmap.emo_plant_17,"\uD83F\uDF9F"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_18,"\uD83C\uDF3B"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_19,"\uD83F\uDFA0"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_20,"\uD83F\uDFA1"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_21,"\uD83F\uDFA2"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_22,"\uD83C\uDF37"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_23,"\uD83E\uDEBB"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_24,"\uD83F\uDFA3"));

        // The fourth group covers indices 24 to 31.
        plants.add(new EmojiPreset(R.mipmap.emo_plant_25,"\uD83F\uDFA4"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_26,"\uD83F\uDFA5"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_27,"\uD83F\uDFA6"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_28,"\uD83C\uDF3F"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_29,"\uD83F\uDFA7"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_30,"\uD83F\uDFA8"));
        // The space after the comma here and on the next line is only formatting and has no effect
        // on the preset.
        plants.add(new EmojiPreset(R.mipmap.emo_plant_31, "\uD83C\uDF33"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_32, "\uD83C\uDF43"));

        // The final group has seven entries, indices 32 to 38, so emo_plant_39 is the last
        // element.
        plants.add(new EmojiPreset(R.mipmap.emo_plant_33,"\uD83F\uDFA9"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_34,"\uD83E\uDEB7"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_35,"\uD83C\uDF35"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_36,"\uD83F\uDFAA"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_37,"\uD83F\uDFAB"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_38,"\uD83D\uDCAE"));
        plants.add(new EmojiPreset(R.mipmap.emo_plant_39,"\uD83F\uDFAC"));
        // Returns the new 39-entry list.
        return plants;
    }


    /**
     * 普通表情
     */
    public static List<EmojiPreset> normalPresets(){
        //表情列表
        List<EmojiPreset> emotions = new ArrayList<>(110);
        // The capacity of 110 matches the add calls: suffixes run 1 to 112, and 8 and 9 never
        // appear. The first part of the list follows string order of the names, so suffix 1 is
        // followed by 10 to 19 before suffix 2 appears.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_1,"\uD83E\uDD2E"));
        // Because of string ordering, emo_normal_10 is at index 1, not index 9.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_10,"\uD83E\uDD22"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_11,"\uD83E\uDD27"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_12,"\uD83E\uDD15"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_13,"\uD83D\uDE13"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_14,"\uD83D\uDE21"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_15,"\uD83D\uDE02"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_16,"\uD83E\uDD70"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_17,"\uD83D\uDE35"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_18,"\uD83E\uDD12"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_19,"\uD83D\uDE2D"));

        // Suffix 2 opens the second block at index 11, followed by 20 to 29.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_2,"\uD83D\uDE2E"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_20,"\uD83D\uDE1F"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_21,"\uD83E\uDD2C"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_22,"\uD83E\uDD23"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_23,"\uD83D\uDE0D"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_24,"\uD83E\uDD7A"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_25,"\uD83E\uDD74"));
        // The literals differ from line to line only in their escape values. Each line still
        // contributes exactly one preset, whatever the string holds.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_26,"\uD83F\uDF8B"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_27,"\uD83D\uDE25"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_28,"\uD83E\uDD75"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_29,"\uD83D\uDE06"));

        // Suffix 3 is at index 22, followed by 30 to 38.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_3,"\uD83D\uDE37"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_30,"\uD83D\uDE04"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_31,"\uD83D\uDE28"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_32,"\uD83D\uDE16"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_33,"\uD83F\uDF8C"));
        // This literal is five chars long: two surrogate pairs with one extra char between them.
        // Most other literals are two chars long, so code that assumes a fixed string length per
        // preset would misjudge this entry.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_34,"\uD83D\uDE2E\u200D\uD83D\uDCA8"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_35,"\uD83E\uDD76"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_36,"\uD83D\uDE1B"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_37,"\uD83D\uDE32"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_38,"\uD83E\uDD14"));

        // Index 32 holds emo_normal_39. Suffix 4 follows at index 33, then 40 to 47.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_39,"\uD83F\uDF8D"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_4,"\uD83D\uDE1E"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_40,"\uD83E\uDD2F"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_41,"\uD83E\uDD2D"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_42,"\uD83F\uDF8E"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_43,"\uD83D\uDE1C"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_44,"\uD83E\uDD11"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_45,"\uD83D\uDE15"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_46,"\uD83D\uDE2C"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_47,"\uD83D\uDE34"));

        // Suffixes 48, 49, 5, 50 to 54 fill indices 42 to 49. The double blank line after this
        // group is source layout only.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_48,"\uD83F\uDF8F"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_49,"\uD83D\uDC7F"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_5,"\uD83D\uDE24"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_50,"\uD83E\uDD2A"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_51,"\uD83E\uDD29"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_52,"\uD83E\uDD10"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_53,"\uD83D\uDE44"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_54,"\uD83D\uDE2A"));


        // Indices 50 to 57 hold suffixes 55 to 59, then 6, 60 and 61.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_55,"\uD83F\uDF90"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_56,"\uD83D\uDE08"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_57,"\uD83E\uDD73"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_58,"\uD83F\uDF91"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_59,"\uD83D\uDE42"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_6,"\uD83D\uDE0E"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_60,"\uD83D\uDE10"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_61,"\uD83E\uDD20"));


        // Indices 58 to 65 hold suffixes 62 to 69.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_62,"\uD83E\uDD17"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_63,"\uD83F\uDF92"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_64,"\uD83D\uDE0C"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_65,"\uD83D\uDE0F"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_66,"\uD83D\uDE07"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_67,"\uD83D\uDE43"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_68,"\uD83E\uDD2B"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_69,"\uD83F\uDF93"));

        // Suffix 7 is at index 66, followed by 70 to 76. From 77 onward the names are added in
        // plain numeric order, so the string ordering used above does not carry on to 100 and
        // beyond.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_7,"\uD83D\uDE18"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_70,"\uD83D\uDC4D"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_71,"\uD83D\uDC4E"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_72,"\uD83E\uDD1D"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_73,"\uD83D\uDC4C"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_74,"\uD83E\uDD18"));
        // This literal is a single char, length 1. The same holds for several later entries, so
        // string lengths across presets are 1, 2 or 5.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_75,"\u270C"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_76,"\uD83D\uDC4F"));

        // Indices 74 to 80 hold suffixes 77 to 83.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_77,"\u2B50"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_78,"\uD83D\uDEAB"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_79,"\uD83D\uDCA2"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_80,"\uD83D\uDCAF"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_81,"\u2728"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_82,"\uD83D\uDCA6"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_83,"\uD83C\uDFB5"));


        // Indices 81 to 87 hold suffixes 84 to 90.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_84,"\uD83D\uDCA7"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_85,"\uD83D\uDCB2"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_86,"\uD83D\uDC7D"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_87,"\uD83D\uDC80"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_88,"\uD83D\uDC8E"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_89,"\uD83D\uDC40"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_90,"\uD83D\uDC7B"));

        // Indices 88 to 95 hold suffixes 91 to 98.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_91,"\u2764"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_92,"\uD83D\uDDA4"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_93,"\uD83D\uDC94"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_94,"\uD83D\uDC98"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_95,"\uD83C\uDF39"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_96,"\uD83E\uDD40"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_97,"\uD83C\uDF1E"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_98,"\uD83D\uDD25"));

        // This last block of fourteen covers indices 96 to 109: emo_normal_99 at 96,
        // emo_normal_100 at 97, and emo_normal_112 at 109.
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_99,"\uD83D\uDCA4"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_100,"\uD83C\uDF83"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_101,"\u2615"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_102,"\uD83C\uDF7B"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_103,"\uD83F\uDF94"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_104,"\uD83C\uDF1B"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_105,"\uD83C\uDF08"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_106,"\uD83D\uDC8B"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_107,"\uD83D\uDCA9"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_108,"\uD83D\uDEE7"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_109,"\uD83C\uDF89"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_110,"\uD83C\uDF82"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_111,"\uD83C\uDF81"));
        emotions.add(new EmojiPreset(R.mipmap.emo_normal_112,"\uD83C\uDF5F"));
        // Returns the new 110-entry list. Its order mixes string-ordered and numeric-ordered
        // suffixes as traced above, so no index can be computed from a resource suffix.
        return emotions;
    }

}
