/*
 * Pairs a fixed title with a public checked flag, so isChecked returns whatever was last written
 * to that field.
 */
package app.events;

public class TitledFlag {

    private String title;
    public boolean checked;

    public TitledFlag(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }
}
