package com.prisario.richeditorlibrary.editor.span;

import android.text.style.StrikethroughSpan;

/**
 * Strikes through a ticked checklist item. A StrikethroughSpan, so it also survives the parcel
 * of a widget's RemoteViews.
 */
public class CheckedStrikethroughSpan extends StrikethroughSpan implements ICheckedSpan {
}
