/*
 * Holds app-wide theme constants (font asset paths, thumbnail URLs, color palettes, font sizes)
 * and small helpers that apply them to dialogs and image views. The public static flags and
 * loadedFonts are mutable state that any code can read and change.
 */
package app.theme2;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.task.notes.R;

import app.dialog.DialogHelper;
import app.popup.DialogBuilder;
import dialog.DialogUtils;

import java.util.HashSet;
import java.util.Set;

public class ThemeConfig {

	/**
	 * Mutable set shared by all callers; nothing in this class adds to it.
	 */
	public static final Set<String> loadedFonts = new HashSet<>();
	public static boolean enabled = true;
	/**
	 * Holds 15 entries, the same count as thumbUrls.
	 */
	public static final String[] fontPaths = {
		"fonts/Aclonica-Regular.ttf",
		"fonts/Actor-Regular.ttf",
		"fonts/AlexBrush-Regular-1.ttf",
		"fonts/AiDeep.otf",
		"fonts/Cute-Aurora-2.ttf",
		"fonts/Glamor.otf",
		"fonts/Grand-Hotel-2.otf",
		"fonts/Italiana.ttf",
		"fonts/Lato-Regular-2.ttf",
		"fonts/Merriweather.ttf",
		"fonts/Morena.otf",
		"fonts/Remem-Bold.otf",
		"fonts/Philosopher.ttf",
		"fonts/Serif.otf",
		"fonts/Vanity.ttf",};
	public static final String[] thumbUrls = {
		"file:///android_asset/fonts/thumb/01.png",
		"file:///android_asset/fonts/thumb/02.png",
		"file:///android_asset/fonts/thumb/03.png",
		"file:///android_asset/fonts/thumb/04.png",
		"file:///android_asset/fonts/thumb/05.png",
		"file:///android_asset/fonts/thumb/06.png",
		"file:///android_asset/fonts/thumb/07.png",
		"file:///android_asset/fonts/thumb/08.png",
		"file:///android_asset/fonts/thumb/09.png",
		"file:///android_asset/fonts/thumb/10.png",
		"file:///android_asset/fonts/thumb/11.png",
		"file:///android_asset/fonts/thumb/12.png",
		"file:///android_asset/fonts/thumb/13.png",
		"file:///android_asset/fonts/thumb/14.png",
		"file:///android_asset/fonts/thumb/15.png",};
	/**
	 * Opaque ARGB values, each with alpha 0xff.
	 */
	public static final int[] paletteColors = {
		0xff000000,//Black
		0xff888888,//Gray
		0xffe64347,//Red
		0xff6fc32f,//Green
		0xff0070ce,//Blue
		0xffffa202,//Orange
		0xffffffff,//White
	};
	/**
	 * Twelve sizes, ascending from 9 to 30.
	 */
	public static final int[] fontSizes = {9, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30};
	private static final int[] tintColors = {
		0xffe64347,//Red
		0xffffa202,//Orange
		0xffffe005,//Yellow
		0xff6fc32f,//Green
		0xff0070ce,//Blue
		0xff7b35bc,//Purple
		0xff000000,//Black
		0xff888888,//Gray
		0xffffffff,//White
	};

	/**
	 * Chooses a layout resource by the dialog's concrete type; any other type, or null, fails both
	 * instanceof checks and is left unchanged.
	 */
	public static void applyDialogLayout(DialogHelper.DialogBase dialog) {
		if (dialog instanceof DialogUtils.DialogBuilder) {
			DialogUtils.DialogBuilder _d = (DialogUtils.DialogBuilder) dialog;
			_d.layoutRes = R.layout.dialog_common_material_layout;
		} else if (dialog instanceof DialogBuilder.DialogOptions) {
			DialogBuilder.DialogOptions _d = (DialogBuilder.DialogOptions) dialog;
			_d.layoutRes = R.layout.dialog_common_material_list_layout;
		}
	}

	public static String getFeedbackEmail() {
		return "feedback@app.example";
	}

	/**
	 * A single-color tint list applies the same color in every view state; false uses
	 * tintColors[8], the last entry.
	 */
	public static void tintImage(ImageView imageView, boolean transparentLostFocus) {
		ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(transparentLostFocus ? 0xff525f69 : tintColors[8]));
	}

	/**
	 * Returns the public enabled field, which any code can also reassign directly.
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean verbose = false;
}
