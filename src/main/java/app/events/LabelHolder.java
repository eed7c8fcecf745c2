/*
 * Wraps one Label, which can only be read through getLabel because the field is private.
 */
package app.events;

import net.calrorex.notes.entity.Label;

public class LabelHolder {

    private Label label;

    public LabelHolder(Label label) {
        this.label = label;
    }

    public Label getLabel() {
        return label;
    }
}
