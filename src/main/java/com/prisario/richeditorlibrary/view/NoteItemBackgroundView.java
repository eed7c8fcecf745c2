/*
 * An image view that Glide fills through a fixed target, with a frame drawable drawn after the
 * image at full view size. setFrameDrawable swaps the frame and registers this view as its
 * callback. verifyDrawable accepts that frame, so a frame that animates or changes state can ask
 * this view to redraw.
 */
package com.prisario.richeditorlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * One layer of a note item's background: an image loaded by Glide through getTarget(), with an
 * optional frame drawable stretched over the whole view on top of it.
 */
public class NoteItemBackgroundView extends AppCompatImageView {

    /**
     * One target for the life of the view; every load passed to it sets its drawable on this view.
     */
    private final DrawableImageViewTarget target = new DrawableImageViewTarget(this);
    private Drawable frameDrawable;

    public NoteItemBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Target<Drawable> getTarget() {
        return target;
    }

    public void setFrameDrawable(Drawable drawable) {
        if (frameDrawable != null) {
            // The old frame is detached so it no longer invalidates this view.
            frameDrawable.setCallback(null);
        }
        frameDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == frameDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameDrawable != null) {
            // Bounds are set on every draw, so the frame follows size changes and covers the
            // padding too.
            frameDrawable.setBounds(0, 0, getWidth(), getHeight());
            frameDrawable.draw(canvas);
        }
    }
}
