package app.resource2;

public final class StyleableIds {
	public static final int[] styleableAttrs = {
			16842766, 2130968676, 2130968677, 2130968701, 2130969009, 2130969022, 2130969052, 2130969053,
			2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969122, 2130969132,
			2130969369, 2130969497, 2130969530, 2130969602, 2130969605, 2130969617, 2130969910
	};

	/**
	 * These are indexes into styleableAttrs, so entry order must stay fixed. For example,
	 * attrIndex8 selects the ninth entry.
	 */
	public static final int attrIndex8 = 8;
	public static final int attrIndex9 = 9;
	public static final int attrIndex10 = 10;
	public static final int attrIndex11 = 11;
	public static final int attrIndex12 = 12;
	public static final int attrIndex13 = 13;
}
