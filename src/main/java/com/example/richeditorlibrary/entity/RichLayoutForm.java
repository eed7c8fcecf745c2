/*
 * Block alignment choices. Each one returns a fixed int code from value().
 */
package com.example.richeditorlibrary.entity;

public enum RichLayoutForm {
    RICH_LAYOUT_LEFT(0), RICH_LAYOUT_MIDDLE(1), RICH_LAYOUT_RIGHT(2);

    private int mForm;

    private RichLayoutForm(int form) {
        mForm = form;
    }

    public int value() {
        return mForm;
    }
}
