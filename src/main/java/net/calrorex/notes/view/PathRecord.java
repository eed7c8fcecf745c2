package net.calrorex.notes.view;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke of a GraffitiView: the path drawn and the paint it is drawn with.
 */
public class PathRecord {
    public Path path;
    public Paint paint;
}
