package net.calrorex.notes.widget;

/**
 * The 4x note widget (type 1), in the NoteWidgetProvider_1x style with a title bar; only its size differs.
 */
public class NoteWidgetProvider_4x extends NoteWidgetProvider_1x {

    @Override
    protected int getWidgetType() {
        return 1;
    }
}
