/*
 * Line brush whose stroke ends are squared off, not rounded.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Paint;

//方形线帽画笔
public class SquareCapLineBrush extends LineBrush {
    public SquareCapLineBrush(Context context) {
        super(context);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }
}
