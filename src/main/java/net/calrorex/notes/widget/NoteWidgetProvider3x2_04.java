package net.calrorex.notes.widget;

/**
 * The second 3x2 note widget of the NoteWidgetProvider3x2_03 style (type 14).
 */
public class NoteWidgetProvider3x2_04 extends NoteWidgetProvider3x2_03 {

    @Override
    protected int getWidgetType() {
        return 14;
    }
}
