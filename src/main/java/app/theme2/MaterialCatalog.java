/*
 * Builds fixed, ordered lists of note backgrounds for each picker tab once at class load, and maps
 * a background to the tab it belongs to. The tab numbers 0 to 8 are shared by typeIndexes, the
 * positions in typeNameIds, resolveType and materialsForType, so all four must agree: 0
 * recommended, 1 special, 2 color, 3 school, 4 shop, 5 festival, 6 grid, 7 cute, 8 custom.
 * resolveType picks a tab for the current background, and materialsForType returns that tab's
 * list. Tab 8 has no list here and yields an empty one. A background can appear both in the
 * recommended list and in its own category list.
 */
package app.theme2;

import com.task.notes.R;

import util.FileUtils;

import app.common.NoteBackground;

import java.util.ArrayList;
import java.util.List;

public class MaterialCatalog {
	/**
	 * One entry per tab, in tab order; its length, 9, matches typeNameIds.
	 */
	public final static int[] typeIndexes = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	/**
	 * Tab labels indexed by tab number, so reordering these ids changes which label each number
	 * shows, while resolveType and materialsForType keep returning the same numbers.
	 */
	public final static int[] typeNameIds = {
		R.string.material_type_hot,
		R.string.material_type_special,
		R.string.material_type_color,
		R.string.material_type_school,
		R.string.material_type_shop,
		R.string.material_type_festival,
		R.string.material_type_grid,
		R.string.material_type_cute,
		R.string.material_type_custom
	};

	/**
	 * Added first to the color list and second to the recommended list, so with bgOrder 0
	 * resolveType puts it on tab 0.
	 */
	public final static NoteBackground defaultMaterial = NoteBackground.COLOR9;

	/**
	 * The capacities passed to these lists only size their initial backing arrays; add grows a
	 * list past them, so they need not equal the counts added below.
	 */
	private final static List<NoteBackground> recommendedMaterials = new ArrayList<>(28);
	private final static List<NoteBackground> shopMaterials = new ArrayList<>(15);
	private final static List<NoteBackground> specialMaterials = new ArrayList<>(39);
	private final static List<NoteBackground> colorMaterials = new ArrayList<>(33);
	private final static List<NoteBackground> gridMaterials = new ArrayList<>(21);
	private final static List<NoteBackground> holidayMaterials = new ArrayList<>(30);
	private final static List<NoteBackground> schoolMaterials = new ArrayList<>(14);
	private final static List<NoteBackground> cuteMaterials = new ArrayList<>(16);

	static {
		// The order of the add calls is the order callers get back, so moving a line reorders that
		// tab; this list takes a few entries from several groups.
		recommendedMaterials.add(NoteBackground.AUTO01);
		recommendedMaterials.add(defaultMaterial);
		recommendedMaterials.add(NoteBackground.CUTE19);
		recommendedMaterials.add(NoteBackground.CUTE20);
		recommendedMaterials.add(NoteBackground.CUTE21);
		recommendedMaterials.add(NoteBackground.CUTE22);

		recommendedMaterials.add(NoteBackground.COLOR4);
		recommendedMaterials.add(NoteBackground.GRADIENT02);
		recommendedMaterials.add(NoteBackground.GRADIENT04);
		recommendedMaterials.add(NoteBackground.GRADIENT08);

		recommendedMaterials.add(NoteBackground.SPECIAL1);
		recommendedMaterials.add(NoteBackground.SPECIAL14);
		recommendedMaterials.add(NoteBackground.SPECIAL10);
		recommendedMaterials.add(NoteBackground.SPECIAL17);

		recommendedMaterials.add(NoteBackground.SHOP9);
		recommendedMaterials.add(NoteBackground.SHOP4);
		recommendedMaterials.add(NoteBackground.SHOP8);
		recommendedMaterials.add(NoteBackground.SHOP12);

		recommendedMaterials.add(NoteBackground.GRID1);
		recommendedMaterials.add(NoteBackground.GRID4);
		recommendedMaterials.add(NoteBackground.GRID6);
		recommendedMaterials.add(NoteBackground.GRID14);

		recommendedMaterials.add(NoteBackground.SCHOOL2);
		recommendedMaterials.add(NoteBackground.SCHOOL3);
		recommendedMaterials.add(NoteBackground.SCHOOL5);
		recommendedMaterials.add(NoteBackground.SCHOOL9);

		//shop
		shopMaterials.add(NoteBackground.SHOP1);
		shopMaterials.add(NoteBackground.SHOP2);
		shopMaterials.add(NoteBackground.SHOP3);
		shopMaterials.add(NoteBackground.SHOP4);
		shopMaterials.add(NoteBackground.SHOP5);
		shopMaterials.add(NoteBackground.SHOP6);
		shopMaterials.add(NoteBackground.SHOP7);
		shopMaterials.add(NoteBackground.SHOP8);
		shopMaterials.add(NoteBackground.SHOP9);
		shopMaterials.add(NoteBackground.SHOP10);
		shopMaterials.add(NoteBackground.SHOP11);
		shopMaterials.add(NoteBackground.SHOP12);
		shopMaterials.add(NoteBackground.SHOP13);
		shopMaterials.add(NoteBackground.SHOP14);
		shopMaterials.add(NoteBackground.SHOP15);
		//special
		specialMaterials.add(NoteBackground.SPECIAL1);
		specialMaterials.add(NoteBackground.SPECIAL2);
		specialMaterials.add(NoteBackground.SPECIAL3);
		specialMaterials.add(NoteBackground.SPECIAL4);
		specialMaterials.add(NoteBackground.SPECIAL5);
		specialMaterials.add(NoteBackground.SPECIAL6);
		specialMaterials.add(NoteBackground.SPECIAL7);
		specialMaterials.add(NoteBackground.SPECIAL8);
		specialMaterials.add(NoteBackground.SPECIAL9);
		specialMaterials.add(NoteBackground.SPECIAL10);
		specialMaterials.add(NoteBackground.SPECIAL11);
		specialMaterials.add(NoteBackground.SPECIAL12);
		specialMaterials.add(NoteBackground.SPECIAL13);
		specialMaterials.add(NoteBackground.SPECIAL14);
		specialMaterials.add(NoteBackground.SPECIAL15);
		specialMaterials.add(NoteBackground.SPECIAL16);
		specialMaterials.add(NoteBackground.SPECIAL17);
		specialMaterials.add(NoteBackground.SPECIAL18);
		specialMaterials.add(NoteBackground.SPECIAL19);
		specialMaterials.add(NoteBackground.SPECIAL20);
		specialMaterials.add(NoteBackground.SPECIAL21);
		specialMaterials.add(NoteBackground.SPECIAL22);
		specialMaterials.add(NoteBackground.SPECIAL23);
		specialMaterials.add(NoteBackground.SPECIAL24);
		specialMaterials.add(NoteBackground.SPECIAL25);
		specialMaterials.add(NoteBackground.SPECIAL26);
		specialMaterials.add(NoteBackground.SPECIAL27);
		specialMaterials.add(NoteBackground.SPECIAL28);
		specialMaterials.add(NoteBackground.SPECIAL29);
		specialMaterials.add(NoteBackground.SPECIAL30);
		specialMaterials.add(NoteBackground.SPECIAL31);
		specialMaterials.add(NoteBackground.SPECIAL32);
		specialMaterials.add(NoteBackground.SPECIAL33);
		specialMaterials.add(NoteBackground.SPECIAL34);
		specialMaterials.add(NoteBackground.SPECIAL35);
		specialMaterials.add(NoteBackground.SPECIAL36);
		specialMaterials.add(NoteBackground.SPECIAL37);
		specialMaterials.add(NoteBackground.SPECIAL38);
		specialMaterials.add(NoteBackground.SPECIAL39);
		//colors
		colorMaterials.add(defaultMaterial);
		colorMaterials.add(NoteBackground.COLOR1);
		colorMaterials.add(NoteBackground.COLOR2);
		colorMaterials.add(NoteBackground.COLOR3);
		colorMaterials.add(NoteBackground.COLOR4);
		colorMaterials.add(NoteBackground.COLOR5);
		colorMaterials.add(NoteBackground.COLOR6);
		colorMaterials.add(NoteBackground.COLOR7);
		colorMaterials.add(NoteBackground.COLOR10);
		colorMaterials.add(NoteBackground.COLOR8);
		//gradients
		colorMaterials.add(NoteBackground.GRADIENT01);
		colorMaterials.add(NoteBackground.GRADIENT02);
		colorMaterials.add(NoteBackground.GRADIENT03);
		colorMaterials.add(NoteBackground.GRADIENT04);
		colorMaterials.add(NoteBackground.GRADIENT05);
		colorMaterials.add(NoteBackground.GRADIENT06);
		colorMaterials.add(NoteBackground.GRADIENT07);
		colorMaterials.add(NoteBackground.GRADIENT08);
		colorMaterials.add(NoteBackground.GRADIENT09);
		colorMaterials.add(NoteBackground.GRADIENT10);
		colorMaterials.add(NoteBackground.GRADIENT11);
		colorMaterials.add(NoteBackground.GRADIENT12);
		colorMaterials.add(NoteBackground.GRADIENT13);
		colorMaterials.add(NoteBackground.GRADIENT14);
		colorMaterials.add(NoteBackground.GRADIENT15);
		colorMaterials.add(NoteBackground.GRADIENT16);

		//grid
		gridMaterials.add(NoteBackground.GRID1);
		gridMaterials.add(NoteBackground.GRID2);
		gridMaterials.add(NoteBackground.GRID3);
		gridMaterials.add(NoteBackground.GRID4);
		gridMaterials.add(NoteBackground.GRID5);
		gridMaterials.add(NoteBackground.GRID6);
		gridMaterials.add(NoteBackground.GRID7);
		gridMaterials.add(NoteBackground.GRID8);
		gridMaterials.add(NoteBackground.GRID9);
		gridMaterials.add(NoteBackground.GRID10);
		gridMaterials.add(NoteBackground.GRID11);
		gridMaterials.add(NoteBackground.GRID12);
		gridMaterials.add(NoteBackground.GRID13);
		gridMaterials.add(NoteBackground.GRID14);
		gridMaterials.add(NoteBackground.GRID15);
		gridMaterials.add(NoteBackground.GRID16);
		gridMaterials.add(NoteBackground.GRID17);
		gridMaterials.add(NoteBackground.GRID18);
		gridMaterials.add(NoteBackground.GRID19);
		gridMaterials.add(NoteBackground.GRID20);
		gridMaterials.add(NoteBackground.GRID21);

		//Holiday
		holidayMaterials.add(NoteBackground.HOLIDAY29);
		holidayMaterials.add(NoteBackground.HOLIDAY30);
		holidayMaterials.add(NoteBackground.HOLIDAY23);
		holidayMaterials.add(NoteBackground.HOLIDAY24);
		holidayMaterials.add(NoteBackground.HOLIDAY27);
		holidayMaterials.add(NoteBackground.HOLIDAY28);
		holidayMaterials.add(NoteBackground.HOLIDAY25);
		holidayMaterials.add(NoteBackground.HOLIDAY26);
		holidayMaterials.add(NoteBackground.HOLIDAY1);
		holidayMaterials.add(NoteBackground.HOLIDAY2);
		holidayMaterials.add(NoteBackground.HOLIDAY13);
		holidayMaterials.add(NoteBackground.HOLIDAY16);
		holidayMaterials.add(NoteBackground.HOLIDAY17);
		holidayMaterials.add(NoteBackground.HOLIDAY3);
		holidayMaterials.add(NoteBackground.HOLIDAY4);
		holidayMaterials.add(NoteBackground.HOLIDAY5);
		holidayMaterials.add(NoteBackground.HOLIDAY6);
		holidayMaterials.add(NoteBackground.HOLIDAY7);
		holidayMaterials.add(NoteBackground.HOLIDAY8);
		holidayMaterials.add(NoteBackground.HOLIDAY9);
		holidayMaterials.add(NoteBackground.HOLIDAY10);
		holidayMaterials.add(NoteBackground.HOLIDAY11);
		holidayMaterials.add(NoteBackground.HOLIDAY12);
		holidayMaterials.add(NoteBackground.HOLIDAY14);
		holidayMaterials.add(NoteBackground.HOLIDAY15);
		holidayMaterials.add(NoteBackground.HOLIDAY18);
		holidayMaterials.add(NoteBackground.HOLIDAY19);
		holidayMaterials.add(NoteBackground.HOLIDAY20);
		holidayMaterials.add(NoteBackground.HOLIDAY21);
		holidayMaterials.add(NoteBackground.HOLIDAY22);

		//school
		schoolMaterials.add(NoteBackground.SCHOOL1);
		schoolMaterials.add(NoteBackground.SCHOOL2);
		schoolMaterials.add(NoteBackground.SCHOOL3);

		schoolMaterials.add(NoteBackground.SCHOOL4);
		schoolMaterials.add(NoteBackground.SCHOOL5);
		schoolMaterials.add(NoteBackground.SCHOOL6);

		schoolMaterials.add(NoteBackground.SCHOOL7);
		schoolMaterials.add(NoteBackground.SCHOOL8);
		schoolMaterials.add(NoteBackground.SCHOOL9);

		schoolMaterials.add(NoteBackground.SCHOOL10);
		schoolMaterials.add(NoteBackground.SCHOOL11);
		schoolMaterials.add(NoteBackground.SCHOOL12);

		schoolMaterials.add(NoteBackground.SCHOOL13);
		schoolMaterials.add(NoteBackground.SCHOOL14);
		//cute
		cuteMaterials.add(NoteBackground.CUTE19);
		cuteMaterials.add(NoteBackground.CUTE20);
		cuteMaterials.add(NoteBackground.CUTE21);
		cuteMaterials.add(NoteBackground.CUTE22);
		cuteMaterials.add(NoteBackground.CUTE23);
		cuteMaterials.add(NoteBackground.CUTE24);
		cuteMaterials.add(NoteBackground.CUTE25);
		cuteMaterials.add(NoteBackground.CUTE26);
		cuteMaterials.add(NoteBackground.CUTE27);
		cuteMaterials.add(NoteBackground.CUTE28);
		cuteMaterials.add(NoteBackground.CUTE29);
		cuteMaterials.add(NoteBackground.CUTE30);
		cuteMaterials.add(NoteBackground.CUTE31);
		cuteMaterials.add(NoteBackground.CUTE32);
		cuteMaterials.add(NoteBackground.CUTE33);
		cuteMaterials.add(NoteBackground.CUTE34);
		cuteMaterials.add(NoteBackground.CUTE35);
		cuteMaterials.add(NoteBackground.CUTE36);
	}

	/**
	 * Returns the tab number for a note's background. An existing file at filePath wins over
	 * everything and gives 8, even when mb is set. Otherwise a null mb gives 0, and mb's group
	 * type selects the tab, with group types that have no case falling to 0. Last, a recommended
	 * entry is forced to 0 when bgOrder is 0. Example: a background with group type 4 that is also
	 * in the recommended list gives 0 with bgOrder 0 and 4 with any other bgOrder.
	 */
	public static int resolveType(NoteBackground mb, String filePath, int bgOrder) {
		if (FileUtils.exists(filePath)) {
			return 8;//custom background
		}
		int type = 0;
		if (mb != null) {
			// Group types and tab numbers are separate numbering schemes, so group 3 maps to tab 1
			// and group 5 to tab 3.
			switch (mb.getGroupType()) {
				case 1:
				case 8:
					type = 2;//color
					break;
				case 3:
					type = 1;//special
					break;
				case 4:
					type = 4;//shop
					break;
				case 5:
					type = 3;//school
					break;
				case 6:
					type = 6;//grid
					break;
				case 7:
					type = 5;//festival
					break;
				case 9:
					type = 7;//cute
					break;
				default:
					type = 0;//hot
			}
			// Because recommended entries also sit in category lists, this check decides whether
			// they show on tab 0 or on their category tab; contains is a linear scan using equals.
			if (recommendedMaterials.contains(mb) && bgOrder == 0) {
				type = 0;//recommend
			}
		}
		return type;
	}

	/**
	 * Returns the shared static list itself, not a copy, so any change a caller makes persists for
	 * every later caller. Unknown numbers and 8 get a new empty list, so callers can iterate
	 * without a null check.
	 */
	public static List<NoteBackground> materialsForType(int type) {
		if (type == 0) {//recommended
			// A caller that adds to or removes from this list also changes what resolveType treats
			// as recommended.
			return recommendedMaterials;
		}
		if (type == 2) {//color
			return colorMaterials;
		}
		if (type == 4) {//shop
			return shopMaterials;
		}
		if (type == 1) {//special
			return specialMaterials;
		}
		if (type == 6) {//grid
			return gridMaterials;
		}
		if (type == 5) {//festival
			return holidayMaterials;
		}
		if (type == 3) {//school
			return schoolMaterials;
		}
		if (type == 7) {//cute
			return cuteMaterials;
		}
		// Reached for tab 8 (custom) and for any number outside 0 to 7; each call builds a new
		// list.
		return new ArrayList<>();
	}
}
