/*
 * Line brush that clears pixels along its path with a CLEAR transfer mode. It always draws a
 * freehand curve and ignores color changes.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

//橡皮画笔
public class EraserBrush extends LineBrush {

    public EraserBrush(Context context) {
        super(context);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode( PorterDuff.Mode.CLEAR ));
    }

    /**
     * Forcing CURVE means every move goes to moveCurve, whatever shape the board sets.
     */
    @Override
    public ShapeType getShape() {
        return ShapeType.CURVE;
    }

    @Override
    public void setColor(int color) {
        //transparent
    }
}
