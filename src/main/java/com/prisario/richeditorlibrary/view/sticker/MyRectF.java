package com.prisario.richeditorlibrary.view.sticker;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * A RectF a Sticker can hold in a serializable field.
 */
public class MyRectF extends RectF implements Serializable {
}
