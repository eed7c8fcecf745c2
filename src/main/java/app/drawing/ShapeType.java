/*
 * Shapes a stroke can take, each with a numeric code.
 */
package app.drawing;

public enum ShapeType {
    CURVE(0),
    LINE(1),
    RECT(2),
    OVAL(3),
    ;

    public int code;

    ShapeType(int code) {
        this.code = code;
    }
}
