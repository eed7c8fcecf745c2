/*
 * Picker for the 1x widget; type 2 selects the 1x provider.
 */
package net.calrorex.notes.ui;

public class WidgetNoteSelectActivity1X extends WidgetNoteSelectActivity {

    @Override
    protected int getWidgetType() {
        return 2;
    }
}
