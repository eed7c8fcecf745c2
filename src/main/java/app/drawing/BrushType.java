/*
 * Brush kinds, each with a numeric code; the last two use codes above 100.
 */
package app.drawing;

public enum BrushType {
    PENCIL (0),
    LINE(1),
    MARK(2),//马克笔
    ERASER(3),//橡皮擦
    LINE_LIGHT(101),//发光线
    LINE_DASH(102)//虚线
    ;
    public int code;
    BrushType(int code) {
        this.code = code;
    }
}
