/*
 * Title levels with fixed int codes 0 to 3, returned by value() in declaration order.
 */
package com.example.richeditorlibrary.entity;

public enum RichTitleForm {
    RICH_TITLE_NORMAL(0), RICH_TITLE_HEADLINE(1), RICH_TITLE_SUBTITLE(2),
    RICH_TITLE_TITLE_1(3);

    private int mForm;

    private RichTitleForm(int form) {
        mForm = form;
    }

    public int value() {
        return mForm;
    }
}
