/*
 * Gathers attribute arrays and their index constants for custom views in one place. styleableAttrs
 * is a fixed list of ids with loose index constants beside it. Each later group pairs an array
 * taken from R.styleable with the indexes into that array. A value read from a TypedArray built on
 * one group's array must use that same group's indexes.
 */
package app.resource2;

import com.task.notes.R;

public final class StyleableIds {
	/**
	 * Its 23 entries are literal numbers, not R references, so they do not follow changes to the
	 * generated resources.
	 */
	public static final int[] styleableAttrs = {
			16842766, 2130968676, 2130968677, 2130968701, 2130969009, 2130969022, 2130969052, 2130969053,
			2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969122, 2130969132,
			2130969369, 2130969497, 2130969530, 2130969602, 2130969605, 2130969617, 2130969910
	};

	/**
	 * Each constant equals its own position, 8 through 13. In styleableAttrs those positions hold
	 * the six consecutive values 2130969054 to 2130969059.
	 */
	public static final int attrIndex8 = 8;
	public static final int attrIndex9 = 9;
	public static final int attrIndex10 = 10;
	public static final int attrIndex11 = 11;
	public static final int attrIndex12 = 12;
	public static final int attrIndex13 = 13;

	/**
	 * Views read these by the index constants below, never by position, so the order the
	 * resource compiler gives each array does not matter.
	 */
	public static final int[] PATTERN_LOCK_VIEW = R.styleable.PatternLockView;
	/**
	 * These are positions within the PatternLockView array, not attribute ids, so they only work
	 * with a TypedArray built on that array.
	 */
	public static final int PatternLockView_arrowColor = R.styleable.PatternLockView_arrowColor;
	public static final int PatternLockView_normalColor = R.styleable.PatternLockView_normalColor;
	public static final int PatternLockView_errorArrowColor = R.styleable.PatternLockView_errorArrowColor;
	public static final int PatternLockView_errorFillColor = R.styleable.PatternLockView_errorFillColor;
	public static final int PatternLockView_errorLineColor = R.styleable.PatternLockView_errorLineColor;
	public static final int PatternLockView_errorStrokeColor = R.styleable.PatternLockView_errorStrokeColor;
	public static final int PatternLockView_showArrow = R.styleable.PatternLockView_showArrow;
	public static final int PatternLockView_lineColor = R.styleable.PatternLockView_lineColor;
	public static final int PatternLockView_minLength = R.styleable.PatternLockView_minLength;
	public static final int PatternLockView_gridSize = R.styleable.PatternLockView_gridSize;
	public static final int PatternLockView_selectedFillColor = R.styleable.PatternLockView_selectedFillColor;
	public static final int PatternLockView_selectedStrokeColor = R.styleable.PatternLockView_selectedStrokeColor;

	/**
	 * Array for KevinEditText. The six constants that follow index into this array and no other.
	 */
	public static final int[] KEVIN_EDIT_TEXT = R.styleable.KevinEditText;
	public static final int KevinEditText_themeColor = R.styleable.KevinEditText_themeColor;
	public static final int KevinEditText_bulletIndent = R.styleable.KevinEditText_bulletIndent;
	public static final int KevinEditText_bulletGap = R.styleable.KevinEditText_bulletGap;
	public static final int KevinEditText_quoteWidth = R.styleable.KevinEditText_quoteWidth;
	public static final int KevinEditText_quoteColor = R.styleable.KevinEditText_quoteColor;
	public static final int KevinEditText_quoteGap = R.styleable.KevinEditText_quoteGap;

	/**
	 * The two BrushSupplierItemView indexes, bodyImage and brushImage, apply only to this array.
	 */
	public static final int[] BrushSupplierItemView = R.styleable.BrushSupplierItemView;
	public static final int BrushSupplierItemView_bodyImage = R.styleable.BrushSupplierItemView_bodyImage;
	public static final int BrushSupplierItemView_brushImage = R.styleable.BrushSupplierItemView_brushImage;

	/**
	 * roundHeight and roundWidth are positions in the RoundAngleImageView array.
	 */
	public static final int[] RoundAngleImageView = R.styleable.RoundAngleImageView;
	public static final int RoundAngleImageView_roundHeight = R.styleable.RoundAngleImageView_roundHeight;
	public static final int RoundAngleImageView_roundWidth = R.styleable.RoundAngleImageView_roundWidth;

	/**
	 * waveColor and waveWidth are positions in the RecordWaveView array.
	 */
	public static final int[] RecordWaveView = R.styleable.RecordWaveView;
	public static final int RecordWaveView_waveColor = R.styleable.RecordWaveView_waveColor;
	public static final int RecordWaveView_waveWidth = R.styleable.RecordWaveView_waveWidth;

	/**
	 * maxHeight and bottomMargin here are indexes into BrushSettingChildLayout and only have
	 * meaning with that array.
	 */
	public static final int[] BrushSettingChildLayout = R.styleable.BrushSettingChildLayout;
	public static final int BrushSettingChildLayout_maxHeight = R.styleable.BrushSettingChildLayout_maxHeight;
	public static final int BrushSettingChildLayout_bottomMargin = R.styleable.BrushSettingChildLayout_bottomMargin;

	/**
	 * CustomViewPager_allowScroll indexes into the CustomViewPager array above it.
	 */
	public static final int[] CustomViewPager = R.styleable.CustomViewPager;
	public static final int CustomViewPager_allowScroll = R.styleable.CustomViewPager_allowScroll;
}
