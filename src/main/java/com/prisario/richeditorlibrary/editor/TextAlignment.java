/*
 * Three text alignments, each mapped to a fixed integer code, 0 to 2, returned by getValue.
 */
package com.prisario.richeditorlibrary.editor;

public enum TextAlignment {
    ALIGN_LEFT(0),
    ALIGN_CENTER(1),
    ALIGN_RIGHT(2);


    private int value;

    TextAlignment(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
