/*
 * Records freehand strokes drawn by touch over an image and redraws them. A finger press starts a
 * new Path, held in a PathRecord that shares this view's single Paint. Moves extend that path with
 * quadratic segments, and onDraw replays every recorded path on top of the image. Lifting the
 * finger notifies the PathListener.
 */
package net.calrorex.notes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

public class GraffitiView extends AppCompatImageView {


    private Paint paint;
    private int strokeWidth = 10;

    private float downX;
    private float lastX;
    private float downY;
    private float lastY;
    private Path path;
    private PathListener listener;
    /**
     * Strokes in drawing order; onDraw paints all of them on every redraw.
     */
    private List<PathRecord> drawPaths = new ArrayList<>();
    private List<PathRecord> savePaths = new ArrayList<>();


    public GraffitiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraffitiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Stroke style draws outlines of width 10; no color is set, so the Paint default of black is
     * used.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * True once at least one stroke has been recorded.
     */
    public boolean getDrawPathSize(){
        return drawPaths.size() == 0 ? false : true;
    }

    public boolean getSavePathSize(){
        return savePaths.size() == 0 ? false : true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawPaths != null && !drawPaths.isEmpty()) {
            for (PathRecord pathRecord : drawPaths) {
                //画笔设置
                if (pathRecord.path != null) {
                    canvas.drawPath(pathRecord.path, pathRecord.paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x;
        float y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                path = new Path();
                path.moveTo(downX, downY);

                PathRecord pathRecord = new PathRecord();
                // Every record refers to the same Paint object, so a later change to paint would
                // alter all strokes when redrawn.
                pathRecord.paint = paint;
                pathRecord.path = path;
                drawPaths.add(pathRecord);

                invalidate();
                lastX = downX;
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                y = event.getY();
                //使用曲线代替
                path.quadTo(lastX, lastY, x, y);
                invalidate();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Notifies the listener that a stroke ended; setListenter must have been called
                // before the user draws.
                listener.onPathFinished();
            default:
                // Every event is consumed, so the view keeps receiving the rest of the gesture.
                return true;
        }
        return true;
    }

    public void setListenter(PathListener listenter) {
        this.listener = listenter;
    }

    public interface PathListener {
        void onPathFinished();
    }
}
