/*
 * Picker for the 2x widget; type 0 selects the 2x provider.
 */
package net.calrorex.notes.ui;

public class WidgetNoteSelectActivity2X extends WidgetNoteSelectActivity {

    @Override
    protected int getWidgetType() {
        return 0;
    }
}
