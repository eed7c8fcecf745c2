/*
 * Mutable wrapper that carries one String in the public text field.
 */
package app.events;

public class StringHolder {

    public StringHolder(String text) {
        this.text = text;
    }

    public String text;
}
