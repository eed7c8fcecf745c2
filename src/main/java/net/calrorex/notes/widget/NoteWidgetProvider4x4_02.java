package net.calrorex.notes.widget;

/**
 * The 4x4 note widget in the NoteWidgetProvider3x2_03 style (type 22); only its size differs.
 */
public class NoteWidgetProvider4x4_02 extends NoteWidgetProvider3x2_03 {

    @Override
    protected int getWidgetType() {
        return 22;
    }
}
