/*
 * Static helpers that apply, query and tidy the style spans in an editor's text.
 * applyAttributeSpan switches on/off styles over the selection, either replacing spans of the same
 * class or cutting the selection out of them. applyValueSpan places styles that carry a value,
 * then removes spans of that class lying inside others. findSpanAt and the two covering checks
 * tell whether a style applies at a cursor or over a whole selection, honouring each span's
 * inclusive and exclusive flags. The remaining methods drop zero-length spans, remove spans by
 * class and filter, convert platform spans to the library's span types, and force a uniform flag
 * on style spans.
 */
package com.prisario.richeditorlibrary.editor;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.EditText;

import com.prisario.richeditorlibrary.editor.span.BoldStyleSpan;
import com.prisario.richeditorlibrary.editor.span.CustomStrikethroughSpan;
import com.prisario.richeditorlibrary.editor.span.CustomUnderlineSpan;
import com.prisario.richeditorlibrary.editor.span.FontBgColorSpan;
import com.prisario.richeditorlibrary.editor.span.FontColorSpan;
import com.prisario.richeditorlibrary.editor.span.FontSizeSpan;
import com.prisario.richeditorlibrary.editor.span.IAttributeStyleSpan;
import com.prisario.richeditorlibrary.editor.span.ISpan;
import com.prisario.richeditorlibrary.editor.span.IStyleSpan;
import com.prisario.richeditorlibrary.editor.span.IValueStyleSpan;
import com.prisario.richeditorlibrary.editor.span.ItalicStyleSpan;
import com.prisario.richeditorlibrary.editor.view.RichEditText;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class SpanUtils {

    /**
     * Predicate deciding which spans removeSpansMatching deletes; a null filter accepts every
     * span.
     */
    public interface SpanFilter {
        boolean accept(Object span);
    }

    /**
     * The selection is normalised so start <= end, and getSpans also returns spans that only touch
     * the selection edges.
     */
    public static void applyAttributeSpan(EditText editText, IAttributeStyleSpan newSpan, boolean replaceMode) {
        Editable editable = editText.getEditableText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        IAttributeStyleSpan[] exsits = editable.getSpans(start, end, newSpan.getClass());
        if (replaceMode) {
            // 删除原有的span
            if (exsits.length > 0) {
                for (IAttributeStyleSpan exsit : exsits) {
                    int exsStart = editable.getSpanStart(exsit);
                    int exsEnd = editable.getSpanEnd(exsit);
                    // Replace mode widens the new span to the union of every existing span of the
                    // class. Example: an existing span at 2..5 with selection 4..8 gives one new
                    // span at 2..8.
                    start = exsStart < start ? exsStart : start;
                    end = exsEnd > end ? exsEnd : end;
                    editable.removeSpan(exsit);
                }
            }
            // 添加新的span
            editable.setSpan(newSpan, start, end, start == end ? Spannable.SPAN_INCLUSIVE_INCLUSIVE : Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            // Cut mode: the four tests below are mutually exclusive and together cover every
            // overlap, so each existing span is handled once.
            int newSpanFlag;
            if (start == end) {
                newSpanFlag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            } else {
                newSpanFlag = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
            }
            for (IAttributeStyleSpan exist : exsits) {
                int exsStart = editable.getSpanStart(exist);
                int exsEnd = editable.getSpanEnd(exist);
                // An existing span starting before the selection keeps only its part before start.
                // With a cursor the remainder gets exclusive ends, so typing at the cursor is not
                // styled.
                if (exsStart < start && exsEnd <= end) {
                    editable.setSpan(exist, exsStart, start, newSpanFlag);
                }
                // A span starting inside the selection keeps only its part after end.
                if (exsStart >= start && exsEnd > end) {
                    editable.setSpan(exist, end, exsEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // A span covering the selection on both sides is split: the existing object keeps
                // the left part and the passed-in newSpan takes the right part. Example: an
                // existing span at 0..10 with selection 3..6 becomes 0..3, and newSpan covers
                // 6..10.
                if (exsStart < start && exsEnd > end) {
                    editable.setSpan(exist, exsStart, start, newSpanFlag);
                    editable.setSpan(newSpan, end, exsEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // Spans lying entirely inside the selection are removed.
                if (exsStart >= start && exsEnd <= end) {
                    editable.removeSpan(exist);
                }
            }
        }
    }

    /**
     * With no span of this class at the selection, newSpan is added only if it is valid; otherwise
     * existing spans are reused, extended or joined by newSpan, and merging follows.
     */
    public static void applyValueSpan(EditText editText, IValueStyleSpan newSpan) {
        Editable editable = editText.getEditableText();
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();

        if (selectionStart > selectionEnd) {
            int temp = selectionStart;
            selectionStart = selectionEnd;
            selectionEnd = temp;
        }

        IValueStyleSpan[] exsits = editable.getSpans(selectionStart, selectionEnd, newSpan.getClass());
        if (exsits.length == 0) {
            // 添加新的span
            if (newSpan.isValid()) {
                editable.setSpan(newSpan, selectionStart, selectionEnd, selectionStart == selectionEnd ? Spannable.SPAN_INCLUSIVE_INCLUSIVE : Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            if (selectionStart == selectionEnd) { // 光标
                int curExsStart = 0;
                int curExsEnd = 0;
                int count = exsits.length;
                IValueStyleSpan curValueStyleSpan = null;
                boolean spanEqulasNewSpan = false;
                // Scans from the last span backwards, skipping spans that start exactly at the
                // cursor and differ from newSpan. It stops at the first span that either starts
                // elsewhere or equals newSpan.
                for (int i = count - 1; i >= 0; i--) {
                    curValueStyleSpan = exsits[i];
                    curExsStart = editable.getSpanStart(curValueStyleSpan);
                    curExsEnd = editable.getSpanEnd(curValueStyleSpan);
                    spanEqulasNewSpan = curValueStyleSpan.equals(newSpan);
                    if (curExsStart != selectionEnd || spanEqulasNewSpan) {
                        break;
                    }
                }
                if (curValueStyleSpan != null && spanEqulasNewSpan) {
                    // 其中一个span和新的span重叠，更新当前span
                    if (selectionStart == curExsStart || curExsStart == curExsEnd) {
                        editable.setSpan(curValueStyleSpan, curExsStart, curExsEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else {
                    // 没有出现span和新的span重叠，添加新的span
                    editable.setSpan(newSpan, selectionStart, selectionEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            } else {
                int curExsStart, curExsEnd;
                // Only the last returned span is compared with newSpan.
                IValueStyleSpan curValueStyleSpan = exsits[exsits.length - 1];
                curExsStart = editable.getSpanStart(curValueStyleSpan);
                curExsEnd = editable.getSpanEnd(curValueStyleSpan);
                if (curValueStyleSpan.equals(newSpan)) {
                    // 选中的文本融入span，更新span的开始和结束位置
                    editable.setSpan(newSpan, selectionStart < curExsStart ? selectionStart : curExsStart, selectionEnd > curExsEnd ? selectionEnd : curExsEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    // 跟新的span没有重叠，添加span
                    editable.setSpan(newSpan, selectionStart, selectionEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            mergeOverlappingSpans(editable, newSpan.getClass());
            // An invalid newSpan over a range is removed when it is the only span of its class
            // left in the selection, leaving that range without the style.
            if (!newSpan.isValid()) {
                if (selectionStart != selectionEnd) {
                    exsits = editable.getSpans(selectionStart, selectionEnd, newSpan.getClass());
                    if (exsits.length == 1 && exsits[0] == newSpan) {
                        editable.removeSpan(newSpan);
                    }
                }
            }

        }
    }

    /**
     * Returns the span of the class that applies at pos, searching from the last returned span. A
     * span counts when pos is strictly inside it, when pos is its end and the end is inclusive, or
     * when pos is its start and the start is inclusive. Example: a span at 2..5 with
     * SPAN_EXCLUSIVE_INCLUSIVE matches at 5 but not at 2.
     */
    public static <T> T findSpanAt(Spanned text, int pos, Class<T> klass) {
        T[] spans = text.getSpans(pos, pos, klass);
        for (int n = spans.length - 1; n >= 0; n--) {
            T span = spans[n];
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            boolean isValid = false;
            if (start < pos) {
                if (end > pos) {
                    isValid = true;
                } else if (end == pos) {
                    // the low byte holds the point/mark flags
                    int flag = text.getSpanFlags(span) & 0xff;
                    if (flag == Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            || flag == Spanned.SPAN_INCLUSIVE_INCLUSIVE) {
                        isValid = true;
                    }
                }
            } else if (start == pos) {
                // A span starting at pos, including a zero-length one there, counts only with an
                // inclusive start.
                int flag = text.getSpanFlags(span) & 0xff;
                if (flag == Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        || flag == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
                    isValid = true;
                }
            }

            if (isValid) return span;
        }

        return null;
    }

    /**
     * Returns the last span when it covers the whole selection. Otherwise every other span must
     * equal it, or the result is null. When the union of the other spans' positions, clipped to
     * the selection, reaches the selection length, the last span is returned. Example: selection
     * 0..6 with the last span at 4..6 and an equal earlier span at 0..6 marks six positions, so
     * the last span is returned.
     */
    public static <T extends IValueStyleSpan> T findValueSpanCovering(Spanned text, int selStart, int selEnd, IValueStyleSpan[] spans) {
        if (spans.length < 1) return null;
        IValueStyleSpan lastSpan = spans[spans.length - 1];
        int curSpanStart = text.getSpanStart(lastSpan);
        int curSpanEnd = text.getSpanEnd(lastSpan);
        if (curSpanStart <= selStart && curSpanEnd >= selEnd) return (T) lastSpan;

        //character by character check of overlapping spans
        Set<Integer> marks = new HashSet<>();
        for (int i = spans.length - 2; i >= 0; i--) {
            IValueStyleSpan curSpan = spans[i];
            if (!lastSpan.equals(curSpan)) {
                return null;
            }
            curSpanStart = text.getSpanStart(curSpan);
            curSpanEnd = text.getSpanEnd(curSpan);
            //clip selection bounds
            if (curSpanStart < selStart) {
                curSpanStart = selStart;
            }
            if (curSpanEnd > selEnd) {
                curSpanEnd = selEnd;
            }
            //mark all positions of current span
            while (curSpanStart < curSpanEnd) {
                marks.add(curSpanStart++);
            }
            //check if all selected text is covered by current spans
            if (marks.size() == selEnd - selStart) {
                return (T) lastSpan;
            }
        }
        return null;
    }

    /**
     * True when the spans of the class, clipped to the selection, together cover every character
     * in it. Example: selection 2..8 with spans at 0..5 and 5..9 marks 2..4 and 5..7, six
     * positions, so the result is true. A zero-length selection touched by any such span also
     * gives true, since zero marks equal a length of zero.
     */
    public static boolean hasAttributeSpanCovering(Spanned text, int selStart, int selEnd, Class<? extends IAttributeStyleSpan> clazz) {
        IAttributeStyleSpan[] spans = text.getSpans(selStart, selEnd, clazz);
        if (spans.length > 0) {
            //character by character check of overlapping spans
            Set<Integer> marks = new HashSet<>();
            int curSpanStart, curSpanEnd;
            for (IAttributeStyleSpan span : spans) {
                curSpanStart = text.getSpanStart(span);
                curSpanEnd = text.getSpanEnd(span);
                //clip selection bounds
                if (curSpanStart < selStart) {
                    curSpanStart = selStart;
                }
                if (curSpanEnd > selEnd) {
                    curSpanEnd = selEnd;
                }
                //mark all positions of current span
                while (curSpanStart < curSpanEnd) {
                    marks.add(curSpanStart++);
                }
                //check if all selected text is covered by current spans
                if (marks.size() == selEnd - selStart) {
                    return true;
                }
            }
        }
        return false;
    }

    public static <T> boolean hasSpanAt(Spanned text, int pos, Class<T> klass) {
        return findSpanAt(text, pos, klass) != null;
    }

    /**
     * Works in the reverse of the order getSpans returned. Each span taken from the front removes
     * from the text every later span in the list that lies entirely within it, equal ranges
     * included. Example: 0..10 taken first removes 2..5; a span is never removed by one that comes
     * after it in the list.
     */
    private static void mergeOverlappingSpans(Editable editable, Class<? extends IValueStyleSpan> clazz) {
        IValueStyleSpan[] spans = editable.getSpans(0, editable.length(), clazz);
        if (spans.length < 2) {
            return;
        }
        LinkedList<IValueStyleSpan> spansForWork = new LinkedList<>();
        for (int n = spans.length - 1; n >= 0; n--) {
            spansForWork.add(spans[n]);
        }
        IValueStyleSpan spanA = null, spanB = null;
        int spanAStart, spanAEnd, spanBStart, spanBEnd;
        Iterator<IValueStyleSpan> it = null;
        while (spansForWork.size() >= 2) {
            spanA = spansForWork.removeFirst();
            spanAStart = editable.getSpanStart(spanA);
            spanAEnd = editable.getSpanEnd(spanA);
            it = spansForWork.iterator();
            while (it.hasNext()) {
                spanB = it.next();
                spanBStart = editable.getSpanStart(spanB);
                spanBEnd = editable.getSpanEnd(spanB);
                if (spanBStart >= spanAStart && spanBEnd <= spanAEnd) {
                    editable.removeSpan(spanB);
                    it.remove();
                }
            }
        }
    }

    /**
     * Removes every zero-length span of the class and reports whether any were found.
     */
    private static <T> boolean removeEmptySpans(Spannable spannable, Class<T> klass) {
        T[] spans = spannable.getSpans(0, spannable.length(), klass);
        boolean isEmpty = false;
        for (T span : spans) {
            int mSpanStart = spannable.getSpanStart(span);
            int mSpanEnd = spannable.getSpanEnd(span);

            if (mSpanEnd == mSpanStart) {
                spannable.removeSpan(span);
                isEmpty = true;
            }
        }
        return isEmpty;
    }

    /**
     * Unless forced, cleaning runs only when the editor reports that its spans were updated. The
     * flag is cleared first, so the next unforced call skips until a new update; all ISpan types
     * are covered.
     */
    public static boolean clearEmptySpans(RichEditText editText, boolean isForce) {
        if (!isForce && !editText.isSpanUpdated()) {
            return false;
        }
        editText.setSpanUpdated(false);
        return removeEmptySpans(editText.getEditableText(), ISpan.class);
    }

    public static <T> void removeSpans(Spannable text, int start, int end, Class<T> kind) {
        removeSpansMatching(text, start, end, kind, null);
    }

    /**
     * A null text is ignored. Spans of the kind that overlap or touch start..end are removed
     * whole, not trimmed.
     */
    public static <T> void removeSpansMatching(Spannable text, int start, int end, Class<T> kind, SpanFilter filter) {
        if (text == null) {
            return;
        }
        T[] spans = text.getSpans(start, end, kind);
        for (T span : spans) {
            if (filter == null || filter.accept(span)) {
                text.removeSpan(span);
            }
        }
    }

    public static <T> void removeAllSpans(Spannable text, Class<T> kind) {
        removeAllSpansMatching(text, kind, null);
    }

    /**
     * Removes every span of the kind from the whole text, subject to the filter.
     */
    public static <T> void removeAllSpansMatching(Spannable text, Class<T> kind, SpanFilter filter) {
        if (text == null) {
            return;
        }
        removeSpansMatching(text, 0, text.length(), kind, filter);
    }

    /**
     * Replaces each platform span that is not an IStyleSpan with the library's matching span over
     * the same range and flags. Spans with no counterpart are removed.
     */
    public static void convertLegacySpans(Spannable text) {
        if (text == null) {
            return;
        }
        int length = text.length();
        final Object[] spans = text.getSpans(0, length, ParcelableSpan.class);
        if (spans == null || spans.length <= 0) {
            return;
        }
        for (Object span : spans) {
            // Spans already of the library's style types are left untouched.
            if (span instanceof IStyleSpan) {
                continue;
            }
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            if (span instanceof StyleSpan) {
                int style = ((StyleSpan) span).getStyle();
                text.removeSpan(span);
                // Only plain BOLD and ITALIC styles are rebuilt; any other style, such as
                // BOLD_ITALIC, is dropped without replacement.
                if (style == Typeface.BOLD) {
                    span = new BoldStyleSpan();
                    text.setSpan(span, start, end, flags);
                } else if (style == Typeface.ITALIC) {
                    span = new ItalicStyleSpan();
                    text.setSpan(span, start, end, flags);
                }
            } else if (span instanceof UnderlineSpan) {
                text.removeSpan(span);
                span = new CustomUnderlineSpan();
                text.setSpan(span, start, end, flags);
            } else if (span instanceof StrikethroughSpan) {
                text.removeSpan(span);
                span = new CustomStrikethroughSpan();
                text.setSpan(span, start, end, flags);
            } else if (span instanceof BackgroundColorSpan) {
                int backgroundColor = ((BackgroundColorSpan) span).getBackgroundColor();
                text.removeSpan(span);
                span = new FontBgColorSpan(backgroundColor);
                text.setSpan(span, start, end, flags);
            } else if (span instanceof ForegroundColorSpan) {
                int foregroundColor = ((ForegroundColorSpan) span).getForegroundColor();
                text.removeSpan(span);
                span = new FontColorSpan(foregroundColor);
                text.setSpan(span, start, end, flags);
            } else if (span instanceof AbsoluteSizeSpan) {
                int size = ((AbsoluteSizeSpan) span).getSize();
                text.removeSpan(span);
                span = new FontSizeSpan(size);
                text.setSpan(span, start, end, flags);
            } else {
                // Any other parcelable span is removed outright, so the text keeps only spans the
                // editor understands.
                text.removeSpan(span);
            }
        }
    }

    /**
     * Re-sets each IStyleSpan to SPAN_EXCLUSIVE_INCLUSIVE, so text typed at a span's end extends
     * the style and text typed at its start does not.
     */
    public static void fixSpanFlags(EditText editText) {
        Editable editable = editText.getText();
        if (editable == null)
            return;
        int textLen = editable.length();
        IStyleSpan[] styleSpans = editable.getSpans(0, textLen, IStyleSpan.class);
        for (IStyleSpan styleSpan : styleSpans) {
            int flags = editable.getSpanFlags(styleSpan);
            // The comparison uses the whole flag value, so a span carrying extra bits besides
            // these point flags is also reset to plain SPAN_EXCLUSIVE_INCLUSIVE.
            if (flags != Spannable.SPAN_EXCLUSIVE_INCLUSIVE) {
                editable.setSpan(styleSpan, editable.getSpanStart(styleSpan), editable.getSpanEnd(styleSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }
}
