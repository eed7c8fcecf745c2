/*
 * A view that draws a square grid of circles the user links by dragging to enter a pattern. The
 * constructor reads grid size, colours, the arrow flag and the minimum length from styled
 * attributes, and onSizeChanged calls computeLayout once to place the cells and create the paints,
 * so touch handling and drawing depend on that having run. onTouchEvent hit-tests each point
 * through findCellAt, appends newly reached cells to selectedCells, and on lift locks input and
 * reports either the comma-joined cell indexes or the cell count. drawPattern paints every cell by
 * its state, then draws lines and optional arrows between consecutive selected cells plus a tail
 * to the finger.
 */
package net.calrorex.notes.view.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.resource2.StyleableIds;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class PatternLockView extends View {
    private int gridSize;
    private float touchX;
    private float touchY;
    /**
     * Set only when a gesture starts on a cell; while it is false, move events do no hit-testing.
     */
    private boolean touching = false;
    private int defaultColor;
    private int selectedFillColor;
    private int selectedColor;
    private int arrowColor;
    private int lineColor;
    private int errorFillColor;
    private int errorColor;
    private int errorArrowColor;
    private int errorLineColor;
    private boolean showArrows;
    private int minLength;
    private Paint normalPaint;
    private Paint selectedPaint;
    private Paint errorPaint;
    private Paint linePaint;
    private Paint arrowPaint;
    /**
     * Sized in the constructor, but every entry stays null until computeLayout fills it.
     */
    private Cell[][] cells;
    /**
     * Row and column of the last hit cell, or -1 after reset, used by findCellAt to detect a jump
     * over one cell.
     */
    private int lastRow;
    private int lastColumn;
    private boolean initialized = false;
    private float outerRadius;
    private float innerRadius;
    private int maxLength;
    /**
     * Cleared at the start of every touch event, so the tail is drawn only when the current event
     * sets it again.
     */
    private boolean showTail = false;
    /**
     * Cells in the order they were reached; their indexes in this order form the reported
     * password.
     */
    private List<Cell> selectedCells = new ArrayList<>();
    /**
     * Set to false once a non-empty pattern is reported on lift, after which every touch is
     * refused, so only clearPattern, through reset, reopens input.
     */
    private boolean inputOpen = true;
    private boolean inputEnabled = true;
    private OnPatternListener listener;
    private TimerTask pendingTask = null;

    public PatternLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Uses a square of the smaller side, centred along the longer one. The square is split into
     * gridSize * 7 - 1 segments, and cell centres sit at (7 * i + 3) segments. For a 400 px square
     * and gridSize 3: segment 20, centres at 60, 200 and 340, innerRadius 10, outerRadius 28.
     * Cells and paints exist only after this runs.
     */
    public void computeLayout() {
        float width = this.getWidth();
        float height = this.getHeight();
        float x_offset = 0, y_offset = 0;
        // For a 400 by 600 view, width is not larger, so y_offset becomes 100 and the 400 px
        // square sits centred vertically.
        if (width > height) {
            x_offset = (width - height) / 2f;
            width = height;
        } else {
            y_offset = (height - width) / 2f;
        }
        int segmentNum = gridSize * 7 - 1;
        float segment = width / segmentNum;
        float x, y;
        int index = 0;
        for (int i = 0; i < cells.length; i++) {
            y = (7 * i + 3) * segment + y_offset;
            for (int j = 0; j < cells[i].length; j++) {
                x = (7 * j + 3) * segment + x_offset;
                cells[i][j] = new Cell(x, y, index++);
            }
        }
        innerRadius = segment / 2;
        outerRadius = 2.8f * innerRadius;
        // Marks the layout as done, so onSizeChanged never recomputes it and later size changes
        // keep the first cell positions.
        initialized = true;
        initPaints();
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public void showError() {
        // State 2 makes drawPattern use the error colours for these cells and for the connecting
        // lines and arrows.
        for (Cell cell : selectedCells) {
            cell.state = 2;
        }
        postInvalidate();
    }

    /**
     * The arrow and line colours keep their own values; only the cell ring and fill colours change
     * here.
     */
    public void setSelectedColors(int selectedFillColor, int selectedColor) {
        this.selectedFillColor = selectedFillColor;
        this.selectedColor = selectedColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPattern(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes are skipped, and computeLayout runs only for the first non-zero size.
        if (w != 0 && h != 0 && !initialized) {
            computeLayout();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputOpen || !inputEnabled) {
            // Returning false leaves the gesture unconsumed while input is locked or disabled.
            return false;
        }

        showTail = false;
        float x = event.getX();
        float y = event.getY();

        Cell hitCell = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a parent from taking over the drag while the pattern is being drawn.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                if (pendingTask != null) {
                    pendingTask.cancel();
                    pendingTask = null;
                }
                // Every new press drops the previous pattern before hit-testing.
                reset();
                hitCell = findCellAt(x, y);
                // A press that lands between cells leaves touching false, so the moves of that
                // whole gesture are ignored.
                if (hitCell != null) {
                    touching = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    hitCell = findCellAt(x, y);
                    // With the finger between cells, the tail follows it.
                    if (hitCell == null) {
                        showTail = true;
                        touchX = x;
                        touchY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // This lookup still updates lastRow and lastColumn, but touching is now false, so
                // the cell under the lift point is not added.
                hitCell = findCellAt(x, y);
                touching = false;
                break;
        }

        if (touching && hitCell != null) {
            if (isUnselected(hitCell)) {
                hitCell.state = 1;
                selectedCells.add(hitCell);
            } else {
                showTail = true;
                touchX = x;
                touchY = y;
            }
        }

        // Runs on lift and on any event of a gesture that began off the grid; in that second case
        // the selection is empty and the method returns early. Without a listener, input stays
        // open.
        if (!touching && listener != null) {
            if (selectedCells.isEmpty()) {
                return true;
            }
            inputOpen = false;
            // With gridSize 3 and minLength 4, a three-cell pattern calls onTooShort(3), while
            // four to nine cells call onComplete.
            if (selectedCells.size() >= minLength && selectedCells.size() <= maxLength) {
                listener.onComplete(getPassword());
            } else {
                listener.onTooShort(selectedCells.size());
            }
        }

        this.postInvalidate();
        return true;
    }

    /**
     * A comma is written before each index and the first one is then removed, so cells 0, 4 and 8
     * give "0,4,8"; the caller ensures the list is not empty.
     */
    private String getPassword() {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : selectedCells) {
            sb.append(",");
            sb.append(cell.index);
        }
        sb.deleteCharAt(0);
        return sb.toString();
    }

    private boolean isUnselected(Cell cell) {
        // Cell does not override equals, so this is a match by identity against the cells in the
        // grid.
        return !selectedCells.contains(cell);
    }

    /**
     * Does not redraw by itself; clearPattern and onTouchEvent request the redraw.
     */
    private void reset() {
        for (Cell cell : selectedCells) {
            cell.state = 0;
        }
        selectedCells.clear();
        inputOpen = true;
        lastRow = -1;
        lastColumn = -1;
    }

    public void clearPattern() {
        reset();
        this.postInvalidate();
    }

    /**
     * Scans cells row by row and takes the first whose outer circle contains the point, or returns
     * null if none does.
     */
    private Cell findCellAt(float x, float y) {
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                Cell cell = cells[i][j];
                if (GeometryUtils.isInsideCircle(cell.centerX, cell.centerY,
                        outerRadius, x, y)) {
                    if (lastRow >= 0 && lastColumn >= 0) {
                        // a jump over one cell picks the cell lying between the two
                        if (Math.abs(lastRow - i) == 2 && Math.abs(lastColumn - j) % 2 == 0 ||
                                Math.abs(lastColumn - j) == 2 && Math.abs(lastRow - i) % 2 == 0) {
                            // From (0,0), reaching (0,2) returns (0,1), and lastColumn becomes 1.
                            // On the next event, (0,2) is one column away and is returned itself.
                            // If the middle cell was already selected, only the tail is drawn for
                            // that event.
                            lastRow = (lastRow + i) / 2;
                            lastColumn = (lastColumn + j) / 2;
                        } else {
                            lastRow = i;
                            lastColumn = j;
                        }
                    } else {
                        lastRow = i;
                        lastColumn = j;
                    }
                    return cells[lastRow][lastColumn];
                }
            }
        }
        return null;
    }

    /**
     * Only the arrow and line paints get colours here. drawPattern sets the colour, style and a 3
     * px stroke on the three cell paints each time a cell is drawn. For the 28 px outer radius the
     * line stroke is 7 px.
     */
    private void initPaints() {
        arrowPaint = new Paint();
        arrowPaint.setColor(arrowColor);
        arrowPaint.setStyle(Style.FILL);
        arrowPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStyle(Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(this.outerRadius / 4);

        selectedPaint = new Paint();
        selectedPaint.setStyle(Style.FILL);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStrokeWidth(this.outerRadius / 4);

        errorPaint = new Paint();
        errorPaint.setStyle(Style.FILL);
        errorPaint.setAntiAlias(true);
        errorPaint.setStrokeWidth(this.outerRadius / 4);

        normalPaint = new Paint();
        normalPaint.setStyle(Style.FILL);
        normalPaint.setAntiAlias(true);
        normalPaint.setStrokeWidth(this.outerRadius / 4);
    }

    public PatternLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read through the StyleableIds.PatternLockView_* indexes.
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.PATTERN_LOCK_VIEW);

        // The arrow and line defaults below reuse selectedColor and errorFillColor, so those two
        // colours must be read first.
        this.gridSize = array.getInt(StyleableIds.PatternLockView_gridSize, 3);
        this.defaultColor = array.getColor(StyleableIds.PatternLockView_normalColor, 0xFF999999);
        this.selectedFillColor = array.getColor(StyleableIds.PatternLockView_selectedFillColor, 0xFFF89B31);
        this.selectedColor = array.getColor(StyleableIds.PatternLockView_selectedStrokeColor, 0xFFFA931D);
        this.arrowColor = array.getColor(StyleableIds.PatternLockView_arrowColor, selectedColor);
        this.lineColor = array.getColor(StyleableIds.PatternLockView_lineColor, selectedColor);
        this.errorFillColor = array.getColor(StyleableIds.PatternLockView_errorFillColor, 0xFFED3B3B);
        this.errorColor = array.getColor(StyleableIds.PatternLockView_errorStrokeColor, 0xFFED3B3B);
        this.errorArrowColor = array.getColor(StyleableIds.PatternLockView_errorArrowColor, errorFillColor);
        this.errorLineColor = array.getColor(StyleableIds.PatternLockView_errorLineColor, errorFillColor);
        this.showArrows = array.getBoolean(StyleableIds.PatternLockView_showArrow, false);
        this.minLength = array.getInt(StyleableIds.PatternLockView_minLength, 4);

        array.recycle();

        cells = new Cell[gridSize][gridSize];
        // Each cell can be selected at most once, so a full grid is the longest possible pattern.
        this.maxLength = gridSize * gridSize;
    }

    /**
     * Draws a triangle pointing from outerCell toward innerCell, placed at the edge of the
     * target's outer circle. With centres 140 px apart horizontally, radius 10 and outerRadius 28,
     * tempDistance is 102, the tip sits 112 px from the start, and the base corners sit at 102 px,
     * 10 px above and below the line, because tan(45°) is 1.
     */
    private void drawArrow(Canvas canvas, Paint paint, Cell outerCell,
                           Cell innerCell, float innerCircleRadius) {
        double distance = GeometryUtils.distance(outerCell.centerX,
                outerCell.centerY, innerCell.centerX, innerCell.centerY);

        float xOffset = (float) ((innerCell.centerX - outerCell.centerX) / distance);
        float yOffset = (float) ((innerCell.centerY - outerCell.centerY) / distance);

        double angle = Math.PI / 4;
        float tan = (float) Math.tan(angle);

        float tempDistance = (float) (distance - innerCircleRadius - outerRadius);
        float xSideOffset = tan * innerCircleRadius * xOffset;
        float ySideOffset = tan * innerCircleRadius * yOffset;
        float xTempDistance = tempDistance * xOffset;
        float yTempDistance = tempDistance * yOffset;

        float startX = outerCell.centerX;
        float startY = outerCell.centerY;

        Path path = new Path();

        path.moveTo(startX + xTempDistance + innerCircleRadius * xOffset,
                startY + yTempDistance + innerCircleRadius * yOffset);
        path.lineTo(startX + xTempDistance - ySideOffset,
                startY + yTempDistance + xSideOffset);
        path.lineTo(startX + xTempDistance + ySideOffset,
                startY + yTempDistance - xSideOffset);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawConnection(Cell cell1, Cell cell2, Canvas canvas, Paint paint) {
        double distance = GeometryUtils.distance(cell1.centerX, cell1.centerY,
                cell2.centerX, cell2.centerY);
        float x1 = cell1.centerX;
        float dx1 = cell2.centerX - cell1.centerX;
        float y1 = cell1.centerY;
        float dy1 = cell2.centerY - cell1.centerY;

        // The unit direction scaled by innerRadius trims each end, so the line runs from the edge
        // of one fill circle to the edge of the other.
        float dxDiff = (float) (dx1 / distance) * innerRadius;
        float dyDiff = (float) (dy1 / distance) * innerRadius;

        canvas.drawLine(x1 + dxDiff, y1 + dyDiff, cell2.centerX - dxDiff, cell2.centerY
                - dyDiff, paint);
    }

    private void drawPattern(Canvas canvas) {
        boolean errorState = false;

        // The cell paints are shared and changed per cell, so colour and style are set right
        // before each circle is drawn.
        for (Cell[] row : cells) {
            for (Cell cell : row) {
                Paint paint;
                int strokeColor;
                int fillColor;
                switch (cell.state) {
                    case 1:
                        paint = selectedPaint;
                        strokeColor = selectedColor;
                        fillColor = selectedFillColor;
                        break;
                    case 2:
                        paint = errorPaint;
                        strokeColor = errorColor;
                        fillColor = errorFillColor;
                        errorState = true;
                        break;
                    default:
                        paint = normalPaint;
                        strokeColor = defaultColor;
                        fillColor = Color.TRANSPARENT;
                        break;
                }
                paint.setColor(strokeColor);
                paint.setStyle(Style.STROKE);
                paint.setStrokeWidth(3.0f);
                // The outer ring is drawn with the state's stroke colour, and the inner disc with
                // its fill colour, which is transparent for unselected cells.
                canvas.drawCircle(cell.centerX, cell.centerY, outerRadius, paint);
                paint.setColor(fillColor);
                paint.setStyle(Style.FILL);
                canvas.drawCircle(cell.centerX, cell.centerY, innerRadius, paint);
            }
        }

        // If any cell is in the error state, all lines and arrows switch to the error colours.
        if (errorState) {
            arrowPaint.setColor(errorArrowColor);
            linePaint.setColor(errorLineColor);
        } else {
            arrowPaint.setColor(arrowColor);
            linePaint.setColor(lineColor);
        }

        if (selectedCells.size() > 0) {
            // Lines are drawn after every circle, so they appear on top of the cells.
            Cell lastCell = selectedCells.get(0);
            for (int i = 1; i < selectedCells.size(); i++) {
                Cell currentCell = selectedCells.get(i);
                drawConnection(lastCell, currentCell, canvas, linePaint);
                if (showArrows) {
                    drawArrow(canvas, arrowPaint, lastCell, currentCell, innerRadius);
                }
                lastCell = currentCell;
            }
            if (showTail) {
                // A temporary cell at the finger, with index -1, serves only as the end point of
                // the tail line.
                drawConnection(lastCell, new Cell(touchX, touchY, -1), canvas, linePaint);
            }
        }
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        invalidate();
    }

    public void setLineColor(int color) {
        // Sets the arrow colour to the same value as the line; the error colours are not changed.
        this.arrowColor = this.lineColor = color;
        invalidate();
    }

    public void setOnCompleteListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public static class GeometryUtils {
        public static double distance(double x1, double y1, double x2, double y2) {
            double dx = x1 - x2;
            double dy = y1 - y2;
            return Math.sqrt(dx * dx + dy * dy);
        }

        public static boolean isInsideCircle(double centerX, double centerY,
                                      double radius, double x, double y) {
            // The test is strict, so a point exactly on the circle's edge counts as outside.
            return (x - centerX) * (x - centerX) + (y - centerY) * (y - centerY) < radius
                    * radius;
        }
    }

    public static class Cell {
        // 0 normal, 1 selected, 2 error
        public int state = 0;
        public float centerX;
        public float centerY;
        public int index;

        public Cell(float centerX, float centerY, int index) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.index = index;
        }
    }

    public interface OnPatternListener {
        void onComplete(String pwd);

        /**
         * Receives the number of cells in a pattern whose length fell outside minLength to
         * maxLength.
         */
        void onTooShort(int cellNumber);
    }
}
