package ui.sticker;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * @description: 可序列化的变换矩阵SerializableMatrix
 */

public class SerializableMatrix extends Matrix implements Serializable {
}
