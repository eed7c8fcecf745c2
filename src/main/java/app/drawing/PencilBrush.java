/*
 * Stamp brush that uses a pencil texture image, scaled so one stamp spans the stroke width.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Bitmap;

import com.task.notes.R;

//铅笔画笔
public class PencilBrush extends StampBrush {

    public PencilBrush(Context context) {
        super(context);
        spacing = 4;
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        int imageWidth = stamp.getWidth();
        int imageHeight = stamp.getHeight();
        // Width 20 on a 40-pixel-wide stamp gives 0.5 on that axis.
        scaleX = (width * 1.0f) / imageWidth;
        scaleY = (width * 1.0f) / imageHeight;
        if(width <= 29) {
            spacing = 4;
        }else {
            // Above 29 the spacing is a fixed 14, because 30·ln30/7 ≈ 14.6 truncates to 14.
            spacing = (int)(30 * Math.log(30) / 7);
        }
    }

    @Override
    protected Bitmap createStamp(Context context) {
        return BrushUtils.loadBitmap(context, R.mipmap.brush_material_pencil, true);
    }
}
