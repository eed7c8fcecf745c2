package com.prisario.richeditorlibrary.editor;

/**
 * The two list markers of a text line: a bullet "•" or a number "n.".
 */
public enum ListType {
    POINT,
    NUMBER
}
