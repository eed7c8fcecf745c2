package net.calrorex.notes.widget;

/**
 * The 4x4 note widget in the NoteWidgetProvider3x2_01 style (type 21); only its size differs.
 */
public class NoteWidgetProvider4x4_01 extends NoteWidgetProvider3x2_01 {

    @Override
    protected int getWidgetType() {
        return 21;
    }
}
