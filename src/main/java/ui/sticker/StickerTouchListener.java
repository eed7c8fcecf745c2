/*
 * Callbacks for the down, move and up stages of a touch on a sticker inside a StickerView.
 */
package ui.sticker;

import android.view.MotionEvent;

import com.prisario.richeditorlibrary.view.sticker.StickerView;

public interface StickerTouchListener {
    void onTouchDown(StickerView view, MotionEvent event);

    void onTouchMove(StickerView view, MotionEvent event);

    void onTouchUp(StickerView view, MotionEvent event);
}
