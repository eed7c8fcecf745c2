package com.prisario.richeditorlibrary.view.sticker;

import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A RectF a Sticker can hold in a serializable field.
 */
public class MyRectF extends RectF implements Serializable {
    // RectF is not Serializable, so its four edges are written and read here.
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeFloat(left);
        out.writeFloat(top);
        out.writeFloat(right);
        out.writeFloat(bottom);
    }

    private void readObject(ObjectInputStream in) throws IOException {
        set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
    }
}
