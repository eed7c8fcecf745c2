/*
 * Holds the doodle editor's per-session state: the current brush type and shape mode, per-brush
 * colors and sizes, and the image being edited. Brushes with no stored color or size fall back to
 * BrushUtils defaults. load must run before default sizes are read, since it sets the density they
 * are scaled by.
 */
package app.doodle.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prisario.richeditorlibrary.editor.entity.ImageEntity;

import util.FileUtils;

import java.util.HashMap;

import net.calrorex.notes.entity.Label;

import app.drawing.BrushType;
import app.drawing.BrushUtils;
import app.drawing.DrawingBoard;
import app.drawing.ShapeType;

public class DoodleState {

    private BrushType brushType = BrushType.PENCIL;
    private ShapeType drawMode = ShapeType.CURVE;
    /**
     * Only brushes whose color or size was set have entries; missing ones use the defaults in the
     * getters.
     */
    private HashMap<BrushType, Integer> colorMap = new HashMap<>();
    private HashMap<BrushType, Integer> sizeMap = new HashMap<>();
    private float density;
    public ImageEntity srcEntity;
    public ImageEntity copyEntity;
    public boolean localFile;
    public Label label;
    private final DrawingBoard storage;

    public DoodleState(Context context) {
        storage = new DrawingBoard(context);
    }

    public int getBrushColor(BrushType type) {
        Integer val = colorMap.get(type);
        return val != null ? val : BrushUtils.defaultColor(type);
    }

    public ShapeType getDrawMode() {
        return drawMode;
    }

    public int getBrushSize(BrushType type) {
        Integer val = sizeMap.get(type);
        return val != null ? val : BrushUtils.brushSize(type, density);
    }

    public BrushType getBrushType() {
        return brushType;
    }

    public DrawingBoard getStorage() {
        return storage;
    }

    /**
     * Takes the label and source image from the intent, creating an empty ImageEntity if none
     * came. Edits go to copyEntity so srcEntity keeps the original, and localFile records whether
     * the copy's path exists on disk.
     */
    public void load(Activity act, Intent intent) {
        if (intent != null) {
            label = (Label) intent.getParcelableExtra("doodle_label");
            srcEntity = intent.getParcelableExtra("doodle_src");
        }
        if (srcEntity == null) {
            srcEntity = new ImageEntity();
        }
        copyEntity = srcEntity.copy();
        localFile = FileUtils.exists(copyEntity.path);
        // Halved as in BrushSettingsPanel, so default sizes match its seek bar scale.
        density = act.getResources().getDisplayMetrics().density / 2;
    }

    public void setBrushColor(BrushType type, int value) {
        colorMap.put(type, value);
    }

    public void setDrawMode(ShapeType mode) {
        this.drawMode = mode;
    }

    public void setBrushSize(BrushType type, int size) {
        sizeMap.put(type, size);
    }

    public void setBrushType(BrushType brushType) {
        this.brushType = brushType;
    }

}
