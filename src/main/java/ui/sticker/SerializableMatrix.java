package ui.sticker;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * @description: 可序列化的变换矩阵SerializableMatrix
 */

public class SerializableMatrix extends Matrix implements Serializable {
    // Matrix keeps its values in native state, so they are written and read as the 9 floats.
    private void writeObject(ObjectOutputStream out) throws IOException {
        float[] values = new float[9];
        getValues(values);
        out.writeObject(values);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        setValues((float[]) in.readObject());
    }
}
