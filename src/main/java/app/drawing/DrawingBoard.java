/*
 * Keeps a square, screen-width drawing surface, turns touches into brush strokes on it, and keeps
 * undo history. Touch-down snapshots the canvas and configures a cached brush. Moves feed the
 * brush, which the view shows live through draw. Touch-up commits the stroke and pushes the
 * pre-stroke snapshot to HistoryStack only if the stroke changed something. Snapshots live in a
 * byte-bounded LRU cache and are also written to files on the IO pool. apply restores a state from
 * the cache or, on a miss, from its file.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.MotionEvent;
import android.view.View;

import androidx.collection.LruCache;

import utils.ScreenUtils;
import app.util.Logger2;

import app.common.BitmapUtils;
import app.common.FileTypeUtils;
import app.common.HistoryStack;
import app.executor.MainThreadHandler;
import app.executor.ThreadPools;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public final class DrawingBoard implements  HistoryStack.HistoryListener<ImageKey>{
    private WeakReference<View> viewRef;
    /**
     * Gives every snapshot in the session a new number for its file name.
     */
    private final AtomicInteger counter;
    //history
    private final LruCache<ImageKey, Bitmap> bitmapCache;
    private HistoryStack<ImageKey> historyManager = new HistoryStack<>(this);
    private final Canvas canvas;
    private final Bitmap canvasBitmap;
    /**
     * Held only while a snapshot file is read back. undo and redo use tryLock, so a call made
     * during a reload is dropped, not queued.
     */
    private final ReentrantLock drawLock;
    private StateListener listener;
    /**
     * Given to each brush at stroke start. Stamp brushes draw freehand curves into it until the
     * stroke is committed.
     */
    private final Bitmap scratchBitmap;
    private String sessionId;
    /**
     * Names the stored state the canvas currently equals; it is null once the canvas differs from
     * every stored state.
     */
    private ImageKey currentKey;
    private Bitmap savedBitmap;//外部设置的图片

    private final HashMap<BrushType, Brush> brushCache = new HashMap<>();
    private BrushType brushType = BrushType.LINE;
    private int color =  Color.BLACK;
    private int width =  16;
    private ShapeType shape = ShapeType.CURVE;
    private Brush currentBrush;
    private boolean hasChanges;
    /**
     * Canvas state taken at touch-down; it becomes the undo point if the stroke changes anything.
     */
    private ImageKey previousKey;

    public DrawingBoard(Context context) {
        int width = ScreenUtils.getScreenWidth(context);
        int height = width;
        // Height equals width, so the surface is square whatever the screen's shape.
        canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        scratchBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        // Forces the anti-alias flag on for every paint drawn into this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG));
        canvas.setBitmap(canvasBitmap);
        drawLock = new ReentrantLock();
        long maxMemory = Runtime.getRuntime().maxMemory();
        bitmapCache = new LruCache<ImageKey, Bitmap>((int) (maxMemory / 8)){
            @Override
            protected void entryRemoved(boolean evicted, ImageKey key, Bitmap oldValue, Bitmap newValue) {
                BitmapUtils.recycleBitmap(oldValue);
            }

            @Override
            protected int sizeOf(ImageKey key, Bitmap value) {
                return value.getByteCount();
            }
        };
        counter = new AtomicInteger(0);
    }


    public void clearAll() {
        // Throws away all history and cached snapshots. clearPage, by contrast, records the old
        // page first so it can be undone.
        historyManager.clear();
        bitmapCache.evictAll();
        currentKey = null;
        canvasBitmap.eraseColor(Color.TRANSPARENT);
        BitmapUtils.recycleBitmap(savedBitmap);
        savedBitmap = null;
        invalidateView();
    }

    public void clearPage() {
        historyManager.push(snapshot());
        canvasBitmap.eraseColor(Color.TRANSPARENT);
        currentKey = null;
        BitmapUtils.recycleBitmap(savedBitmap);
        savedBitmap = null;
        invalidateView();
    }


    private Brush createBrush(Context context){
        // Brushes are cached per type, so the board's current color, width and shape are reapplied
        // at every stroke.
        Brush drawer = BrushUtils.getOrCreate(context, brushCache, brushType);
        drawer.setColor(color);
        drawer.setWidth(width);
        drawer.setShape(shape);
        return drawer;
    }

    public void setView(View view) {
        viewRef = new WeakReference<>(view);
    }

    public void release() {
        // The bitmap is detached before it is recycled; the board cannot be drawn to after this.
        canvas.setBitmap(null);
        bitmapCache.evictAll();
        BitmapUtils.recycleBitmap(savedBitmap);
        BitmapUtils.recycleBitmap(canvasBitmap);
        BitmapUtils.recycleBitmap(scratchBitmap);
    }

    private void invalidateView(){
        if(this.viewRef != null) {
            View view = this.viewRef.get();
            if(view != null) {
                view.invalidate();
            }
        }
    }


    public void undo() {
        if(drawLock.tryLock()){
            historyManager.undo();
            drawLock.unlock();
        }
    }

    public void redo() {
        if (drawLock.tryLock()) {
            historyManager.redo();
            drawLock.unlock();
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setShape(ShapeType shape) {
        this.shape = shape;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setBrushType(BrushType type){
        brushType = type;
    }

    public void draw(Canvas canvas) {
        // Draws the committed surface, then the in-progress stroke on top, so a live stroke is
        // visible before it reaches canvasBitmap.
        if(canvasBitmap != null && !canvasBitmap.isRecycled()) {
            canvas.drawBitmap(canvasBitmap, 0, 0, null);
        }
        if(currentBrush != null){
            currentBrush.draw(canvas);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // The image is drawn over the current content and kept by the board. That lets the eraser
        // work on an otherwise blank page, and clearPage and clearAll recycle it.
        this.savedBitmap = bitmap;
        if(bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Cleared so the next snapshot copies the canvas including this image.
            currentKey = null;
        }
        invalidateView();
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {

    }

    @Override
    public void onStateChanged(boolean dontModify, boolean dontUndo) {
        if(this.listener != null) {
            listener.onStateChanged(dontModify, dontUndo, isEditable());
        }
    }
    

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public Bitmap getBitmap() {
        return this.canvasBitmap;
    }

    public boolean isEditable() {
        // True if the history has overflowed, or if it is non-empty and not fully undone.
        return historyManager.isOverflowed() || !(historyManager.isEmpty() || historyManager.isUndoExhausted());
    }

    public void commit() {
        historyManager.notifyListener();
    }

    @Override
    public ImageKey snapshot() {
        // While the canvas equals a stored state, that key is reused, so no second copy or file is
        // made.
        if (this.currentKey == null) {
            if (sessionId == null) {
                // Created lazily from the clock and reused for every later snapshot of this board.
                sessionId = "" + System.currentTimeMillis();
            }
            String fileName = FileTypeUtils.getDoodlePath(sessionId, counter.incrementAndGet());
            ImageKey key = new ImageKey(fileName);
            // The pixels are copied into a heap buffer on this thread, so the IO task writes a
            // fixed copy even if the cached bitmap is recycled first.
            Bitmap position = canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
            ByteBuffer buffer = ByteBuffer.allocate(position.getByteCount());
            position.copyPixelsToBuffer(buffer);
            bitmapCache.put(key, position);
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    BitmapUtils.saveBuffer(buffer, fileName);
                }
            });
            return key;
        }
        return currentKey;
    }

    @Override
    public void apply(ImageKey key) {
        // Set first, so a slow reload that finishes after a later apply or stroke is recognised as
        // stale by the currentKey check.
        this.currentKey = key;
        // On a miss the state is reloaded from its file on the IO thread, under drawLock, and drawn
        // into the canvas on the main thread.
        Bitmap bitmap = bitmapCache.get(key);
        Logger2.log("myout", bitmap == null ? "loading from file": "loading from memory");
        if (bitmap != null && !bitmap.isRecycled()) {
            canvasBitmap.eraseColor(Color.TRANSPARENT);
            canvas.drawBitmap(bitmap, 0, 0, null);
            invalidateView();
        } else {
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    drawLock.lock();
                    // Copying canvasBitmap gives a bitmap of the right size and config for the
                    // file's pixels to be loaded into.
                    Bitmap temp = canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    BitmapUtils.loadPixels(temp, key.name);
                    drawLock.unlock();
                    MainThreadHandler.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // If currentKey has moved on, the loaded state is only cached, not
                            // shown.
                            if (currentKey == key) {
                                canvasBitmap.eraseColor(Color.TRANSPARENT);
                                canvas.drawBitmap(temp, 0, 0, null);
                                invalidateView();
                            }
                            bitmapCache.put(key, temp);
                        }
                    });
                }
            });
        }
    }

    private void beginStroke(Context context, float x, float y) {
        // Erasing is ignored on a page with no image and nothing to undo. No brush is made, so the
        // rest of the gesture draws nothing.
        if(brushType == BrushType.ERASER && savedBitmap == null && (historyManager.isUndoExhausted() || historyManager.isEmpty())) {
            currentBrush = null;
            return;
        }
        // Cleared so snapshot always makes a new copy for the pre-stroke state.
        currentKey = null;
        previousKey = snapshot();
        currentBrush = createBrush(context);
        currentBrush.setBitmap(scratchBitmap);
        // Line and stamp brushes return true here, so even a tap is recorded as a change.
        hasChanges = currentBrush.startStroke(x, y);
    }

    private void finishStroke() {
        if(currentBrush != null) {
            currentBrush.endStroke();
            // Commits the stroke into canvasBitmap; for stamp curves this copies the scratch
            // bitmap.
            currentBrush.draw(canvas);
            currentBrush = null;
            invalidateView();
            if(previousKey != null) {
                if(hasChanges){
                    historyManager.push(previousKey);
                }else {
                    bitmapCache.remove(previousKey);
                }
            }
        }
    }

    private void continueStroke(float x, float y) {
        if(currentBrush != null && currentBrush.moveStroke(x, y)){
            hasChanges = true;
            invalidateView();
        }
    }

    public boolean onTouchEvent(Context context, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only these four actions are handled; any other action matches no case, yet every event
        // is reported as consumed.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                beginStroke(context, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishStroke();
                break;
        }
        return true;
    }

    public interface StateListener {
        public void onStateChanged(boolean dontModify, boolean dontUndo, boolean canEdit);
    }
}
