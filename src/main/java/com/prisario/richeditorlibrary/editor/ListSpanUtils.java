/*
 * Inserts, removes and renumbers list markers: short texts ("•" or "N.") covered by a list span.
 * renumberLists sorts all ITextListSpan spans by position and fixes any NumberListSpan whose
 * number is wrong. It does this by deleting the marker text through removeListSpan and inserting a
 * new marker at the same offset. Numbering restarts at 1 after a non-number span or a blank line.
 */
package com.prisario.richeditorlibrary.editor;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;

import com.prisario.richeditorlibrary.editor.span.ITextListSpan;
import com.prisario.richeditorlibrary.editor.span.NumberListSpan;
import com.prisario.richeditorlibrary.editor.span.PointListSpan;

import java.util.Arrays;

/**
 * 列表 Span 公共工具类
 */
public class ListSpanUtils {

    /**
     * 判断两个 Span 之间是否有空行（连续两个换行符视为空行）
     * 列表内仅普通换行时，编号应保持连续递增；出现空行才重新从 1 开始。
     */
    private static boolean hasBlankLineBetween(Editable text, ITextListSpan s1, ITextListSpan s2) {
        // Counts from the start of s1 to the start of s2, including s1's own line. "1.a\n2.b" has
        // one newline, so false; "1.a\n\n1.b" has two, so true.
        int start = text.getSpanStart(s1);
        int end = text.getSpanStart(s2);

        int newlineCount = 0;
        for (int i = start; i < end; i++) {
            if (text.charAt(i) == '\n') {
                newlineCount++;
                if (newlineCount > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 在光标位置插入列表标记
     *
     * @param editable 可编辑文本
     * @param type     列表类型
     * @param cursor   光标位置
     */
    public static void insertListMarker(Editable editable, ListType type, int cursor) {
        SpannableString spannableString;
        ReplacementSpan span;

        // Any type other than POINT gets a "1." marker with NumberListSpan(1); renumberLists can
        // correct the number afterwards.
        if (type == ListType.POINT) {
            spannableString = new SpannableString("•");
            span = new PointListSpan();
        } else {
            spannableString = new SpannableString("1.");
            span = new NumberListSpan(1);
        }

        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the marker from being absorbed
        // into the span.
        spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editable.insert(cursor, spannableString);
    }

    /**
     * 重新编号所有有序列表
     *
     * @param text 可编辑文本
     * @return 是否有修改
     */
    public static boolean renumberLists(Editable text) {
        // getSpans gives no text order, so the spans are sorted by start offset before counting.
        ITextListSpan[] spans = text.getSpans(0, text.length(), ITextListSpan.class);

        // 按 Span 在文本中的起始位置排序
        Arrays.sort(spans, (a, b) -> Integer.compare(text.getSpanStart(a), text.getSpanStart(b)));

        int expectedNumber = 0; // 0 表示尚未开始计数
        boolean needsFix = false;
        ITextListSpan previousSpan = null;

        for (ITextListSpan span : spans) {
            // previousSpan is non-null whenever expectedNumber is nonzero, because only a NUMBER
            // span sets both. So hasBlankLineBetween is never given a null first span.
            if (span.getTextListType() == ListType.NUMBER) {
                // 判断是否需要重新开始计数：
                // 1. 第一个 NUMBER span
                // 2. 有实际空行（连续两个换行符）
                if (expectedNumber == 0 || hasBlankLineBetween(text, previousSpan, span)) {
                    expectedNumber = 1;
                } else {
                    // Example: markers "1.", "1.", "5." on consecutive lines get expected numbers
                    // 1, 2, 3, and the second and third are rewritten as "2." and "3.".
                    expectedNumber++;
                }

                // The cast assumes every span reporting ListType.NUMBER is a NumberListSpan.
                NumberListSpan numberSpan = (NumberListSpan) span;
                // 检查编号是否正确
                if (numberSpan.getNumber() != expectedNumber) {
                    // 删除旧的标记
                    int start = removeListSpan(text, span);

                    // 在新位置插入正确编号的标记
                    SpannableString newDisplay = new SpannableString(expectedNumber + ".");
                    span = new NumberListSpan(expectedNumber);
                    newDisplay.setSpan(span, 0, newDisplay.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The new marker can differ in length, for example "9." becoming "10.", which
                    // shifts later text. Later spans are still in order because their offsets are
                    // re-read with getSpanStart.
                    text.insert(start, newDisplay);
                    needsFix = true;
                }
                // Holds the newly inserted span, not the removed one, so the next blank-line check
                // measures from a span still attached to the text.
                previousSpan = span;
            } else {
                // 非NUMBER类型Span重置计数
                expectedNumber = 0;
                previousSpan = null;
            }
        }

        return needsFix;
    }

    /**
     * 移除列表 Span 及其标记文本
     *
     * @param text 可编辑文本
     * @param span 要移除的Span
     * @return 移除前的起始位置（用于插入新Span）
     */
    public static int removeListSpan(Editable text, ITextListSpan span) {
        // Offsets must be read before removeSpan, because a detached span no longer has a
        // position.
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);

        // 移除Span
        text.removeSpan(span);

        // 删除占位符区域（只对有效范围操作）
        if (start >= 0 && end <= text.length() && start < end) {
            text.delete(start, end);
        }

        return start;
    }

    /**
     * 批量移除列表 Span
     *
     * @param text 可编辑文本
     * @param spans 要移除的Span数组
     */
    public static void removeListSpans(Editable text, ITextListSpan[] spans) {
        // Each removal shifts the text, but removeListSpan re-reads each span's offsets, so array
        // order does not matter.
        for (ITextListSpan span : spans) {
            removeListSpan(text, span);
        }
    }
}
