package net.calrorex.notes.widget;

/**
 * The 2x note widget (type 0), in the NoteWidgetProvider_1x style with a title bar; only its size differs.
 */
public class NoteWidgetProvider_2x extends NoteWidgetProvider_1x {

    @Override
    protected int getWidgetType() {
        return 0;
    }
}
