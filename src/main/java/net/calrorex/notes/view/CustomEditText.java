/*
 * An edit text with a tap zone at its right edge, over the right compound drawable. A press that
 * starts inside the zone is reported to the CancelListener, telling it whether the field was
 * empty, and the event is consumed. The zone is built in onSizeChanged, so it exists only after a
 * layout pass with that drawable present.
 */
package net.calrorex.notes.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 自定义带删除按钮的输入框
 */
public class CustomEditText extends AppCompatEditText {
    /**
     * 删除点击监听器
     */
    public interface CancelListener {
        /**
         * canBack is true when the field was empty at the tap and false when it had text; any
         * clearing is left to the listener.
         */
        void onCancelClick(boolean canBack);
    }
    //清空图标的区域
    private Rect clearIconBounds;
    //清空图标点击监听器
    private CancelListener cancelListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void finalize() throws Throwable {
        //清理资源
        clearIconBounds = null;
        super.finalize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right
        // drawable.
        Drawable icon = getCompoundDrawables()[2];
        if(icon != null){
            //计算清空图标的区域
            clearIconBounds = new Rect((w - icon.getBounds().width() - 40) ,0,w,h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked; the rest of the gesture goes to the base class.
        if(event.getAction() == MotionEvent.ACTION_DOWN && clearIconBounds != null){
            int x = (int) event.getX();
            int y = (int) event.getY();
            if(clearIconBounds.contains(x,y)){
                CharSequence text = getText();
                if(text != null && text.length() > 0){
                    //如果输入框有内容，应该是清空内容
                    if(cancelListener != null){
                        cancelListener.onCancelClick(false);
                    }
                } else {
                    //如果输入框没有内容，那么应该是取消
                    if(cancelListener != null){
                        cancelListener.onCancelClick(true);
                    }
                }
                //消费此次点击事件
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置点击监听器
     * @param l 监听器
     */
    public void setOnCancelClickListener(CancelListener l){
        this.cancelListener = l;
    }
}
