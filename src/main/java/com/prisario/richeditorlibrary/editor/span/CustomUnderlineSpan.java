/*
 * Underline as an on/off editor style, set apart by its class.
 */
package com.prisario.richeditorlibrary.editor.span;

import android.text.style.UnderlineSpan;

public class CustomUnderlineSpan extends UnderlineSpan implements IAttributeStyleSpan {
}
