/*
 * Draws a square grid of circular cells and lets the user join them by dragging, reporting the
 * result to a PatternListener. Cell positions and paints are created once in layoutCells, at the
 * first non-zero size. onTouchEvent hit-tests each touch, appends newly reached cells to
 * selectedCells in state 1, and on release reports either an invalid length or a comma-joined list
 * of cell indexes. After a result the view ignores touches until reset. markError repaints the
 * selection in error colours, and drawPattern renders rings, lines and optional arrows from this
 * shared state.
 */
package com.android.passwordui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import net.calrorex.notes.view.lock.PatternLockView.Cell;
import net.calrorex.notes.view.lock.PatternLockView.GeometryUtils;

public class PatternLockView extends View {

    private int errorLineColor;
    private int errorColor;
    private float hitRadius;
    private Paint pathPaint;
    private float dotRadius;
    private int pathColor;
    private int lineColor;
    /**
     * Cells in the order they were joined; both the pattern string and the drawn path follow this
     * order.
     */
    private List<Cell> selectedCells;
    private boolean isDrawing;
    private int gridSize;
    private int maxLength;
    /**
     * Set by layoutCells so that onSizeChanged lays the grid out only once.
     */
    private boolean layoutDone;
    private Paint linePaint;
    private int correctColor;
    private int errorPathColor;
    private int selectedColor;
    private Paint normalPaint;
    private int normalColor;
    private Paint wrongPaint;
    private boolean showTrail;
    private PatternListener listener;
    private int minLength;
    private Cell[][] cells;
    /**
     * Cleared once a pattern is reported, so touches are ignored until reset; separate from
     * inputEnabled, which callers set.
     */
    private boolean acceptingInput;
    private boolean inputEnabled;
    private int pathErrorColor;
    private Paint pressedPaint;
    private TimerTask pendingTask;
    /**
     * Finger position for the loose line from the last joined cell, drawn only while
     * hasPendingLine is set.
     */
    private float touchX;
    private float touchY;
    /**
     * Row and column of the cell last returned by hitTest, or -1 after clearSelection; used to
     * detect a jump over a middle cell.
     */
    private int lastRow;
    private int lastCol;
    private boolean hasPendingLine;

    public PatternLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Several colours fall back to other attributes: the arrow and line colours to the selected
     * stroke colour, and the error arrow and error line colours to the error fill colour. Only the
     * dimensions of cells are set here; its entries are filled by layoutCells.
     */
    public PatternLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isDrawing = false;
        layoutDone = false;
        hasPendingLine = false;
        selectedCells = new ArrayList<>();
        acceptingInput = true;
        inputEnabled = true;
        pendingTask = null;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PatternLockView);
        gridSize = ta.getInt(R.styleable.PatternLockView_gridSize, 3);
        normalColor = ta.getColor(R.styleable.PatternLockView_normalColor, 0xFF999999);
        correctColor = ta.getColor(R.styleable.PatternLockView_selectedFillColor, 0xFF0BCE8D);
        selectedColor = ta.getColor(R.styleable.PatternLockView_selectedStrokeColor, 0xFF0BCE8D);
        pathColor = ta.getColor(R.styleable.PatternLockView_arrowColor, selectedColor);
        lineColor = ta.getColor(R.styleable.PatternLockView_lineColor, selectedColor);
        errorColor = ta.getColor(R.styleable.PatternLockView_errorFillColor, 0xFFED3B3B);
        errorLineColor = ta.getColor(R.styleable.PatternLockView_errorStrokeColor, 0xFFED3B3B);
        pathErrorColor = ta.getColor(R.styleable.PatternLockView_errorArrowColor, errorColor);
        errorPathColor = ta.getColor(R.styleable.PatternLockView_errorLineColor, errorColor);
        showTrail = ta.getBoolean(R.styleable.PatternLockView_showArrow, false);
        minLength = ta.getInt(R.styleable.PatternLockView_minLength, 4);
        ta.recycle();
        cells = new Cell[gridSize][gridSize];
        maxLength = gridSize * gridSize;
    }

    /**
     * Draws a triangle pointing from cellA toward cellB, with its tip on cellB's outer circle.
     * Points are placed along the unit direction (nx, ny): the tip lies dist - hitRadius from
     * cellA and the base lies headLength closer. The base corners sit headLength times tan(45°),
     * about 1, to either side, using (-ny, nx) as the perpendicular. With dist 140, hitRadius 28
     * and headLength 10, the tip is 112 from cellA and the base is 102.
     */
    private void drawArrowHead(Canvas canvas, Paint pathPaint, Cell cellA, Cell cellB, float headLength) {
        double dist = GeometryUtils.distance(cellA.centerX, cellA.centerY, cellB.centerX, cellB.centerY);
        float nx = (float) ((cellB.centerX - cellA.centerX) / dist);
        float ny = (float) ((cellB.centerY - cellA.centerY) / dist);
        float slope = (float) Math.tan(Math.PI / 4);
        float tipDist = (float) (dist - headLength - hitRadius);
        float perpX = slope * headLength * nx;
        float perpY = slope * headLength * ny;
        float baseX = tipDist * nx;
        float baseY = tipDist * ny;
        float midX = cellA.centerX;
        float midY = cellA.centerY;
        float tipX = nx * (tipDist + headLength) + midX;
        float tipY = ny * (tipDist + headLength) + midY;
        Path arrow = new Path();
        arrow.moveTo(tipX, tipY);
        arrow.lineTo(midX + baseX - perpY, midY + baseY + perpX);
        arrow.lineTo(midX + baseX + perpY, midY + baseY - perpX);
        arrow.close();
        canvas.drawPath(arrow, pathPaint);
    }

    /**
     * Trims the line by dotRadius at each end so it starts and stops at the inner dots' edges:
     * offX and offY are the unit direction scaled to dotRadius, added at a and subtracted at b.
     */
    private void drawSegment(Cell a, Cell b, Canvas canvas, Paint linePaint) {
        double dist = GeometryUtils.distance(a.centerX, a.centerY, b.centerX, b.centerY);
        float offX = (float) ((b.centerX - a.centerX) / dist) * dotRadius;
        float offY = (float) ((b.centerY - a.centerY) / dist) * dotRadius;
        float sx = a.centerX + offX;
        float sy = a.centerY + offY;
        float ex = b.centerX - offX;
        float ey = b.centerY - offY;
        canvas.drawLine(sx, sy, ex, ey, linePaint);
    }

    /**
     * Each ring is drawn at hitRadius in the stroke colour, and each dot at dotRadius in the fill
     * colour. One paint is reused by switching colour and style between the two calls. A fill of 0
     * is fully transparent, so unselected cells show only a ring. This needs layoutCells to have
     * run, since it reads the cells and paints created there.
     */
    private void drawPattern(Canvas canvas) {
        boolean hasErrorState = false;
        for (Cell[] row : cells) {
            for (Cell cell : row) {
                int stroke = normalColor;
                int fill = 0;
                Paint paint = normalPaint;
                switch (cell.state) {
                    case 1:
                        stroke = selectedColor;
                        fill = correctColor;
                        paint = pressedPaint;
                        break;
                    case 2:
                        stroke = errorLineColor;
                        fill = errorColor;
                        paint = wrongPaint;
                        hasErrorState = true;
                        break;
                }
                paint.setColor(stroke);
                paint.setStyle(Paint.Style.STROKE);
                // Every ring gets a 3 px width, replacing the width set in initPaints.
                paint.setStrokeWidth(3.0f);
                canvas.drawCircle(cell.centerX, cell.centerY, hitRadius, paint);
                paint.setColor(fill);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cell.centerX, cell.centerY, dotRadius, paint);
            }
        }

        // A single cell in state 2 is enough to switch the whole path to error colours.
        if (hasErrorState) {
            pathPaint.setColor(pathErrorColor);
            linePaint.setColor(errorPathColor);
        } else {
            pathPaint.setColor(pathColor);
            linePaint.setColor(lineColor);
        }

        if (selectedCells.size() > 0) {
            Cell prev = selectedCells.get(0);
            for (int i = 1; i < selectedCells.size(); i++) {
                Cell curr = selectedCells.get(i);
                drawSegment(prev, curr, canvas, linePaint);
                if (showTrail) {
                    drawArrowHead(canvas, pathPaint, prev, curr, dotRadius);
                }
                prev = curr;
            }
            // The loose end is a temporary Cell at the finger position, with index -1, which
            // matches no grid index.
            if (hasPendingLine) {
                Cell last = selectedCells.get(selectedCells.size() - 1);
                Cell pending = new Cell(touchX, touchY, -1);
                drawSegment(last, pending, canvas, linePaint);
            }
        }
    }

    /**
     * Widths derive from hitRadius, so this must run after layoutCells sets it. The connecting
     * line is a quarter of the ring radius, for example 7 px for a hitRadius of 28.
     */
    private void initPaints() {
        pathPaint = new Paint();
        pathPaint.setColor(pathColor);
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(hitRadius / 4);

        normalPaint = new Paint();
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setAntiAlias(true);
        normalPaint.setStrokeWidth(hitRadius / 4);

        wrongPaint = new Paint();
        wrongPaint.setStyle(Paint.Style.FILL);
        wrongPaint.setAntiAlias(true);
        wrongPaint.setStrokeWidth(hitRadius / 4);

        pressedPaint = new Paint();
        pressedPaint.setStyle(Paint.Style.FILL);
        pressedPaint.setAntiAlias(true);
        pressedPaint.setStrokeWidth(hitRadius / 4);
    }

    /**
     * Returns the first cell whose circle of hitRadius contains the point, or null, and records
     * the chosen cell's row and column for the next call.
     */
    private Cell hitTest(float x, float y) {
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[row].length; col++) {
                Cell candidate = cells[row][col];
                if (GeometryUtils.isInsideCircle(candidate.centerX, candidate.centerY, hitRadius, x, y)) {
                    if (lastRow >= 0 && lastCol >= 0) {
                        // Skipping over a cell in a straight line picks the cell in between first
                        boolean needsMid = (Math.abs(lastRow - row) == 2 && Math.abs(lastCol - col) % 2 == 0)
                                || (Math.abs(lastCol - col) == 2 && Math.abs(lastRow - row) % 2 == 0);
                        // From (0,0), a touch on (0,2) differs by 2 columns and 0 rows, so (0,1)
                        // is returned and recorded. The next event over (0,2) is then one column
                        // away and returns (0,2). A jump from (0,0) to (2,1) has an odd column
                        // difference and gets no middle cell.
                        if (needsMid) {
                            lastRow = (lastRow + row) / 2;
                            lastCol = (lastCol + col) / 2;
                            return cells[lastRow][lastCol];
                        }
                    }
                    lastRow = row;
                    lastCol = col;
                    return cells[lastRow][lastCol];
                }
            }
        }
        return null;
    }

    /**
     * Joins indexes with commas, for example "0,1,2,5" for the top row followed by the
     * middle-right cell of a 3 by 3 grid. deleteCharAt(0) drops the leading comma, so the
     * selection must not be empty; onTouchEvent checks this before calling.
     */
    private String getPassword() {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : selectedCells) {
            sb.append(",").append(cell.index);
        }
        return sb.deleteCharAt(0).toString();
    }

    private boolean isUnselected(Cell cell) {
        return !selectedCells.contains(cell);
    }

    /**
     * Returns joined cells to state 0, reopens input, and sets lastRow and lastCol to -1 so the
     * next hitTest cannot pair with an old cell.
     */
    private void clearSelection() {
        for (Cell cell : selectedCells) {
            cell.state = 0;
        }
        selectedCells.clear();
        acceptingInput = true;
        lastRow = -1;
        lastCol = -1;
    }

    public void reset() {
        clearSelection();
        // postInvalidate may be called off the UI thread, unlike invalidate.
        postInvalidate();
    }

    /**
     * Fits the grid into a centred square with the shorter side's length, split into gridSize*7-1
     * units. Each cell gets a 6-unit slot with a 1-unit gap, and its centre sits 3 units into the
     * slot. For a 400 by 600 view with a 3 by 3 grid: offsetY is 100, unit is 20, centres fall at
     * x 60, 200, 340 and y 160, 300, 440, hitRadius is 28 and dotRadius is 10. Indexes run row by
     * row from 0.
     */
    public void layoutCells() {
        float canvasW = getWidth();
        float canvasH = getHeight();
        float offsetX = 0;
        float offsetY = 0;
        if (canvasW > canvasH) {
            offsetX = (canvasW - canvasH) / 2;
            canvasW = canvasH;
        } else {
            offsetY = (canvasH - canvasW) / 2;
        }
        float unit = canvasW / (gridSize * 7 - 1);
        int idx = 0;
        for (int row = 0; row < cells.length; row++) {
            float cy = offsetY + (row * 7 + 3) * unit;
            for (int col = 0; col < cells[row].length; col++) {
                float cx = offsetX + (col * 7 + 3) * unit;
                cells[row][col] = new Cell(cx, cy, idx++);
            }
        }
        hitRadius = unit / 2 * 2.8f;
        dotRadius = unit / 2;
        layoutDone = true;
        initPaints();
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    /**
     * Only joined cells turn to state 2; drawPattern then also switches lines and arrows to error
     * colours. The selection stays until reset.
     */
    public void markError() {
        for (Cell cell : selectedCells) {
            cell.state = 2;
        }
        postInvalidate();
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
        // Layout runs only for the first non-zero size; later size changes keep the original
        // positions.
        if (w != 0 && h != 0 && !layoutDone) {
            layoutCells();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!acceptingInput || !inputEnabled) {
            return false;
        }
        // Cleared on every event and set again only when the finger is away from a new cell, so
        // the loose line vanishes once a cell is joined or the finger lifts.
        hasPendingLine = false;
        float tx = event.getX();
        float ty = event.getY();
        Cell hit = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops ancestor views from intercepting the rest of this gesture, for example as
                // a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (pendingTask != null) {
                    pendingTask.cancel();
                    pendingTask = null;
                }
                clearSelection();
                hit = hitTest(tx, ty);
                // A press outside every cell leaves isDrawing false, so the completion check below
                // finds an empty selection and returns; onStart still fires.
                if (hit != null) {
                    isDrawing = true;
                }
                if (listener != null) {
                    listener.onStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDrawing) {
                    hit = hitTest(tx, ty);
                    if (hit == null) {
                        hasPendingLine = true;
                        touchX = tx;
                        touchY = ty;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                hit = hitTest(tx, ty);
                // The cell under the lifted finger is not added, because isDrawing is already
                // false when the check below runs.
                isDrawing = false;
                break;
        }
        if (isDrawing && hit != null) {
            if (isUnselected(hit)) {
                hit.state = 1;
                selectedCells.add(hit);
            } else {
                hasPendingLine = true;
                touchX = tx;
                touchY = ty;
            }
        }
        // Runs after a lift, and after a press that missed every cell. Without a listener nothing
        // is reported and input stays open. With minLength 4, a 3-cell pattern calls
        // onPatternInvalid(3), while a 4-cell pattern calls onComplete.
        if (!isDrawing && listener != null) {
            if (selectedCells.isEmpty()) return true;
            acceptingInput = false;
            if (selectedCells.size() < minLength || selectedCells.size() > maxLength) {
                listener.onPatternInvalid(selectedCells.size());
            } else {
                listener.onComplete(getPassword());
            }
        }
        postInvalidate();
        return true;
    }

    public void setOnCompleteListener(PatternListener listener) {
        this.listener = listener;
    }
}
