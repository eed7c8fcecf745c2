/*
 * Draws a circle around the view centre in one of two looks, chosen by the selection state.
 * Unselected, it fills the circle with circleColor and outlines it with strokeColor. Selected, it
 * draws only the outline, plus an optional icon scaled to the circle's bounding square. Colours,
 * radius, stroke width and icon come from XML attributes with fallbacks, and the view starts
 * selected, so the fill set by setCircleColor appears only after it is unselected.
 */
package net.calrorex.notes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import lib.ui.square.Styleable;

/**
 * 自定义颜色圆环View
 */
public class ColorCircleView extends View {
    private int circleColor;
    private int strokeColor;
    private float radius;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable icon;
    private float strokeWidth;

    public ColorCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read through the Styleable.ColorCircleView_* indexes.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.COLOR_CIRCLE_VIEW);
        //获取颜色
        circleColor = a.getColor(Styleable.ColorCircleView_circleColor, 0xFFFF0000);
        //获取描边颜色
        strokeColor = a.getColor(Styleable.ColorCircleView_circleStrokeColor, 0xFF888888);
        //获取半径
        radius = a.getDimension(Styleable.ColorCircleView_circleRadius, 48);
        //获取描边的宽度
        strokeWidth = a.getDimension(Styleable.ColorCircleView_circleStrokeWidth, 1);
        //获取图标
        int iconResId = a.getResourceId(Styleable.ColorCircleView_circleIcon, 0);
        // A resource id of 0 means the attribute was absent; icon then stays null and drawSelected
        // skips it.
        if (iconResId != 0) {
            icon = AppCompatResources.getDrawable(context, iconResId);
        }
        //回收资源
        a.recycle();
        //显示选中状况
        setSelected(true);
    }

    /**
     * 绘制一个未选中状态的圆环
     *
     * @param canvas 画布
     */
    private void drawUnselected(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        //绘制填充色
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.FILL);
        // The fill is drawn first so that the outline painted after it lies over the edge.
        canvas.drawCircle(centerX, centerY, radius, paint);
        //绘制外环
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        // The ring is drawn at the radius plus half the stroke width, placing it just outside the
        // filled circle.
        canvas.drawCircle(centerX, centerY, radius + strokeWidth / 2f, paint);
    }

    /**
     * 绘制选中后的圆环
     *
     * @param canvas 画布
     */
    private void drawSelected(Canvas canvas) {
        //绘制外圆环
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, radius + strokeWidth / 2f, paint);

        //绘制图标
        if (icon != null) {
            // The icon is stretched to the circle's bounding square; with the centre at (60,60)
            // and a radius of 48, the bounds are (12,12,108,108).
            icon.setBounds((int) (centerX - radius), (int) (centerY - radius), (int) (centerX + radius), (int) (centerY + radius));
            icon.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The branch follows View's selected flag, which setSelected changes.
        if (isSelected()) {
            //选中状态
            drawSelected(canvas);
        } else {
            //未选中状态，绘制填充色和外环
            drawUnselected(canvas);
        }
    }

    /**
     * 设置颜色圆环的颜色
     *
     * @param circleColor 颜色
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        // postInvalidate queues the redraw, so this method may also be called from a non-UI
        // thread.
        this.postInvalidate();
    }
}
