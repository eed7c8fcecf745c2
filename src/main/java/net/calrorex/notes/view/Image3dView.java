/*
 * Draws a snapshot of another view rotated about the vertical axis. The angle comes from how much
 * narrower this view is than the source was when setSourceView ran. The snapshot is taken from the
 * source's drawing cache on the first draw with no bitmap. clearBitmap drops it so the next draw
 * captures a new one.
 */
package net.calrorex.notes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

public class Image3dView extends View {
    private Matrix matrix = new Matrix();
    private Camera camera = new Camera();
    private Bitmap sourceBitmap;
    private float sourceWidth;
    private View sourceView;


    public Image3dView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setSourceView(View sourceView) {
        this.sourceView = sourceView;
        // The width is read once here, and each draw compares the current width against it.
        this.sourceWidth = sourceView.getWidth();
    }

    private void getSourceBitmap(){
        if (sourceView != null) {
            sourceView.setDrawingCacheEnabled(true);
            // Laying out the source at its own size before caching makes the cache cover its full
            // bounds.
            sourceView.layout(0,0,sourceView.getWidth(),sourceView.getHeight());
            // 构建缓存
            sourceView.buildDrawingCache();
            // 获取缓存图片到bitmap
            this.sourceBitmap = sourceView.getDrawingCache();
        }
    }

    public void clearBitmap(){
        if (sourceBitmap != null){
            sourceBitmap = null;
        }
    }

    /**
     * 重写 {@link View#onDraw(Canvas)}函数，以达到3D旋转的效果
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is taken lazily, so the source must be set before the first draw.
        if (sourceBitmap == null){
            getSourceBitmap();
        }
        //图片翻转角度，总共90度，随着位置变化而变化。
        float rotate = 90 - (90 / sourceWidth) * getWidth();
        //保存当前状态
        camera.save();
        //翻转
        camera.rotateY(rotate);
        // 将旋转变换作用到matrix上
        camera.getMatrix(matrix);
        // 复原，内部的matrix一般情况下需要复原，否则可能会和其他动画冲突
        camera.restore();
        //这里对旋转图进行了前移和后移的处理，这么做的目的是使图片能够居中显示。
        matrix.preTranslate(0, -getHeight()  / 2);
        matrix.postTranslate(0, getHeight()  / 2);
        // 利用基类的canvas对象和获取到的matrix对象绘图
        canvas.drawBitmap(sourceBitmap,matrix,null);
    }
}
