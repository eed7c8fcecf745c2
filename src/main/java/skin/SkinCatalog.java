package skin;

import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

import app.prefs.store.WallpaperTheme;

import net.calrorex.notes.activity.WidgetActivity.WidgetInfo;
import net.calrorex.notes.widget.CreateWidget;
import net.calrorex.notes.widget.ListWidget;
import net.calrorex.notes.widget.NoteWidgetProvider3x2_01;
import net.calrorex.notes.widget.NoteWidgetProvider3x2_02;
import net.calrorex.notes.widget.NoteWidgetProvider3x2_03;
import net.calrorex.notes.widget.NoteWidgetProvider3x2_04;
import net.calrorex.notes.widget.NoteWidgetProvider4x4_01;
import net.calrorex.notes.widget.NoteWidgetProvider4x4_02;
import net.calrorex.notes.widget.NoteWidgetProvider_1x;
import net.calrorex.notes.widget.NoteWidgetProvider_2x;
import net.calrorex.notes.widget.NoteWidgetProvider_4x;

/**
 * Widget skins in three groups: 1 has title backgrounds (widget types 11, 12, 21), 2 has frames
 * (types 13, 14, 22), 3 has neither (types 2, 0, 1 and the label list widget).
 */
public class SkinCatalog {

    public static final SkinCatalog INSTANCE = new SkinCatalog();

    // Default skin of each widget type, used when a stored skin id is unknown.
    public static final WallpaperTheme legacyTheme11 = WallpaperTheme.COLOR_001;
    public static final WallpaperTheme legacyTheme12 = WallpaperTheme.COLOR_001;
    public static final WallpaperTheme legacyTheme21 = WallpaperTheme.COLOR_001;
    public static final WallpaperTheme legacyTheme13 = WallpaperTheme.COLOR_4001;
    public static final WallpaperTheme legacyTheme14 = WallpaperTheme.COLOR_4001;
    public static final WallpaperTheme legacyTheme22 = WallpaperTheme.COLOR_4001;
    public static final WallpaperTheme legacyTheme0 = WallpaperTheme.COLOR_2001;
    public static final WallpaperTheme legacyTheme1 = WallpaperTheme.COLOR_2001;
    public static final WallpaperTheme legacyTheme2 = WallpaperTheme.COLOR_2001;

    /**
     * Group 3 default; also the skin of a new label widget.
     */
    public static final WallpaperTheme defaultTheme = WallpaperTheme.COLOR_2001;
    public static final WallpaperTheme SkinDefaults = defaultTheme;

    public int getDefaultSkin() {
        return SkinDefaults.getId();
    }

    /**
     * Skins of one group, colour and gradient skins (color = true) or image skins (false). Each
     * call returns a new list.
     */
    public static List<WallpaperTheme> getThemes(int group, boolean color) {
        List<WallpaperTheme> themes = new ArrayList<>();
        for (WallpaperTheme theme : WallpaperTheme.values()) {
            if (groupOf(theme) == group && (theme.getType() != 2) == color) {
                themes.add(theme);
            }
        }
        return themes;
    }

    private static int groupOf(WallpaperTheme theme) {
        if (theme.getTitleBgRes() != 0) {
            return 1;
        }
        if (theme.getFrameRes() != 0) {
            return 2;
        }
        return 3;
    }

    /**
     * The skin group a widget type draws from.
     */
    public static int getDefaultColorIndex(int widgetType) {
        if (widgetType == 11 || widgetType == 12 || widgetType == 21) {
            return 1;
        }
        if (widgetType == 13 || widgetType == 14 || widgetType == 22) {
            return 2;
        }
        return 3;
    }

    /**
     * Image title backgrounds are cut to rounded corners like the image main backgrounds.
     */
    public static boolean shouldCropTitle(WallpaperTheme skin) {
        return skin.getType() == 2;
    }

    /**
     * The widgets offered for pinning. Without a note (all = true) the create and list widgets
     * come first; for a note only the single-note widgets are offered.
     */
    public static List<WidgetInfo> getWidgetInfos(boolean all) {
        List<WidgetInfo> infos = new ArrayList<>();
        if (all) {
            infos.add(new WidgetInfo(CreateWidget.class, R.string.widget4_1, R.mipmap.widget4_1));
            infos.add(new WidgetInfo(ListWidget.class, R.string.widget4_2, R.mipmap.widget4_2));
        }
        infos.add(new WidgetInfo(NoteWidgetProvider_1x.class, R.string.widget1_1, R.mipmap.widget1_1));
        infos.add(new WidgetInfo(NoteWidgetProvider_2x.class, R.string.widget2_2, R.mipmap.widget2_2));
        infos.add(new WidgetInfo(NoteWidgetProvider_4x.class, R.string.widget4_4, R.mipmap.widget2_2));
        infos.add(new WidgetInfo(NoteWidgetProvider3x2_01.class, R.string.widget3_2, R.mipmap.widget2_2));
        infos.add(new WidgetInfo(NoteWidgetProvider3x2_02.class, R.string.widget3_2, R.mipmap.widget2_2));
        infos.add(new WidgetInfo(NoteWidgetProvider3x2_03.class, R.string.widget3_2, R.mipmap.widget2_2));
        infos.add(new WidgetInfo(NoteWidgetProvider3x2_04.class, R.string.widget3_2, R.mipmap.widget2_2));
        infos.add(new WidgetInfo(NoteWidgetProvider4x4_01.class, R.string.widget4_4, R.mipmap.widget2_2));
        infos.add(new WidgetInfo(NoteWidgetProvider4x4_02.class, R.string.widget4_4, R.mipmap.widget2_2));
        return infos;
    }
}
