/*
 * Widget note picker variant whose getWidgetType override returns type 0.
 */
package net.calrorex.notes.activity;

public class WidgetNoteSelectActivity2X extends WidgetNoteSelectActivity {

    @Override
    protected int getWidgetType() {
        return 0;
    }

}
