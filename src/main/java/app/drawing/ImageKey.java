/*
 * Identifies one canvas state; name is the file its pixels are saved to and loaded from.
 */
package app.drawing;

public class ImageKey {
    public String name;

    public ImageKey(String name) {
        this.name = name;
    }
}
