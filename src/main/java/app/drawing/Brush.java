/*
 * Base for every drawing tool. startStroke records the anchor point. Each moveStroke sends the new
 * point to the handler for the current shape. Only when that handler reports a change does it
 * advance the last point and clear justDown. Subclasses build their output in the move handlers
 * and render it in draw. The shape starts as OVAL until setShape is called.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Brush {
    private ShapeType shape = ShapeType.OVAL;
    protected float startX;
    protected float startY;
    protected float lastX;
    protected float lastY;
    protected boolean justDown;
    protected Paint paint;
    protected Context context;

    public Brush(Context context){
        this.context = context.getApplicationContext();
        paint=  new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public abstract void draw(Canvas canvas);

    public abstract void setWidth(int width);

    public abstract void setColor(int color);

    public void setShape(ShapeType shape) {
        this.shape = shape;
    }

    public ShapeType getShape(){
        // Only setShape(null) can make the field null; that case falls back to CURVE, not to the
        // field's initial OVAL.
        return shape != null ? shape : ShapeType.CURVE;
    }

    public boolean startStroke(float x, float y) {
        lastX = x;
        startX = x;
        lastY = y;
        startY = y;
        justDown = true;
        // DrawingBoard uses this result as "the stroke already changed something". The base class
        // says no, and LineBrush and StampBrush override it to say yes.
        return false;
    }

    public final boolean moveStroke(float x, float y) {
        // dx and dy are measured from the last accepted point, not the previous event. A rejected
        // small move therefore adds to the next one until a handler accepts the total.
        if(dispatchMove(x, y, x - lastX, y - lastY)){
            lastX =  x;
            lastY = y;
            justDown = false;
            return true;
        }
        return false;
    }

    public void endStroke(){

    }

    protected abstract boolean moveCurve(float x, float y, float dx, float dy);

    protected abstract boolean moveLine(float x, float y);

    protected abstract boolean moveOval(float x, float y);

    protected abstract boolean moveRect(float x, float y);

    private boolean dispatchMove(float x, float y, float dx, float dy) {
        ShapeType shape = getShape();
        if (shape == ShapeType.CURVE) {
            return moveCurve(x, y, dx, dy);
        } else if (shape == ShapeType.LINE) {
            return moveLine(x, y);
        } else if (shape == ShapeType.RECT) {
            return moveRect(x, y);
        } else if (shape == ShapeType.OVAL) {
            return moveOval(x, y);
        }
        // Unreachable for the four current shapes, since getShape never returns null.
        return false;
    }

    public void setBitmap(Bitmap bitmap){

    }
}
