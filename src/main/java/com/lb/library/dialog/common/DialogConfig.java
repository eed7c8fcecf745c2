package com.lb.library.dialog.common;

/**
 * Texts of a plain permission dialog. A null text leaves that part out.
 */
public class DialogConfig {
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
}
