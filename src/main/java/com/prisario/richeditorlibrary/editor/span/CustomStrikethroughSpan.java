/*
 * Strikethrough as an on/off style, apart from the checked-item strikethrough.
 */
package com.prisario.richeditorlibrary.editor.span;

import android.text.style.StrikethroughSpan;

public class CustomStrikethroughSpan extends StrikethroughSpan implements IAttributeStyleSpan {
}
