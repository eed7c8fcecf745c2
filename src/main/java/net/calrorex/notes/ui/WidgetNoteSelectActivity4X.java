/*
 * Picker for the 4x widget; type 1 selects the 4x provider.
 */
package net.calrorex.notes.ui;

public class WidgetNoteSelectActivity4X extends WidgetNoteSelectActivity {

    @Override
    protected int getWidgetType() {
        return 1;
    }
}
