/*
 * Kinds of editor entity, each with a fixed integer code from getType that does not follow
 * declaration order.
 */
package com.prisario.richeditorlibrary.editor;

public enum EntityType {
    TEXT(0),
    TEXT_TITLE(6),
    TEXT_CHECK(1),
    @Deprecated
    TEXT_POINT(2),
    @Deprecated
    TEXT_NUM(3),
    IMAGE(4),
    AUDIO(5),
    DIVIDER(7),
    VIDEO(8),
    FILE(9);

    private int type;

    EntityType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
