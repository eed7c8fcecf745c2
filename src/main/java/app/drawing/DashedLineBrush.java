/*
 * Line brush drawn as dashes whose pattern follows the stroke width.
 */
package app.drawing;

import android.content.Context;
import android.graphics.DashPathEffect;

//虚线画笔
public class DashedLineBrush extends LineBrush {

    public DashedLineBrush(Context context) {
        super(context);
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        // Each dash is as long as the width and each gap twice that, so width 8 gives 8 on and 16
        // off.
        paint.setPathEffect(new DashPathEffect(new float[]{width,width * 2}, 0));
    }
}
