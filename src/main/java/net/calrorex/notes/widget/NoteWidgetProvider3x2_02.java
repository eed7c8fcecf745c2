package net.calrorex.notes.widget;

/**
 * The second 3x2 note widget (type 12): the layout and skin handling of NoteWidgetProvider3x2_01.
 */
public class NoteWidgetProvider3x2_02 extends NoteWidgetProvider3x2_01 {

    @Override
    protected int getWidgetType() {
        return 12;
    }
}
