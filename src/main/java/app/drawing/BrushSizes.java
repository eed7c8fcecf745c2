/*
 * Maps brush types to size ranges. MARK and ERASER get 10 to 50, and every other type gets 5 to
 * 20.
 */
package app.drawing;

public class BrushSizes {

    private static final BrushSize defaultSize = new BrushSize(5, 20);
    private static final BrushSize eraserSize = new BrushSize(10, 50);

    public static BrushSize sizeFor(BrushType type){
        if(type == BrushType.MARK || type == BrushType.ERASER){
            return eraserSize;
        }
        return defaultSize;
    }

    /**
     * The limits are unscaled; BrushUtils.brushSize multiplies both by a scale before using them.
     */
    public static class BrushSize {
        public int minSize;
        public int maxSize;

        public BrushSize(int minSize, int maxSize) {
            this.minSize = minSize;
            this.maxSize = maxSize;
        }
    }
}
