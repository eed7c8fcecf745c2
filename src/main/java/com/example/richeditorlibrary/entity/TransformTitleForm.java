/*
 * Two forms with fixed codes 0 and 1, each returned by value().
 */
package com.example.richeditorlibrary.entity;

public enum TransformTitleForm {
    TRAN_TITLE_NORMAL(0), TRAN_TITLE_LIST(1);

    private int mForm;

    private TransformTitleForm(int form) {
        mForm = form;
    }

    public int value() {
        return mForm;
    }
}
