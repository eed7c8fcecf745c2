/*
 * An app-compat edit text that styles its text with spans. applySpan adds character styles over an
 * offset range, or adds bullet and quote spans to whole lines touched by the selection;
 * removeLineSpans strips them again and re-adds the parts that lie outside the range. Both methods
 * share the same line-offset arithmetic and the same selection test. When nextInputTypefaceEnable
 * is set, onTextChanged swaps the styles of freshly typed text for the pendingStyles flags, while
 * focus changes, caret moves and range selections clear that flag.
 */
package com.kevin.richedittext.edit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.attrs.StyleableIds;

import com.prisario.richeditorlibrary.editor.EditorMovementMethod;
import com.kevin.richedittext.edit.span.KevinBulletSpan;
import com.kevin.richedittext.edit.span.KevinQuoteSpan;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

public class KevinEditText extends AppCompatEditText implements TextWatcher {

    private int themeColor = 0;
    private int bulletGap = 0;
    private int bulletIndent = 0;
    private int quoteColor = 0;
    private int quoteGap = 0;
    private int quoteWidth = 0;
    private int textSize;
    /**
     * Starts at -1, so the first collapsed selection at a real offset always counts as a caret
     * move.
     */
    private int lastSelectionStart = -1;
    // Bold, italic, underline, strikethrough and highlight flags for the next input
    private boolean[] pendingStyles;
    /**
     * When true, the next onTextChanged restyles the inserted text from pendingStyles and then
     * clears itself.
     */
    private boolean nextInputTypefaceEnable = false;
    /**
     * Color list handed to the TextAppearanceSpan that onTextChanged adds to restyled input.
     */
    private ColorStateList selectColor;

    public KevinEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public KevinEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        // Values are read by position in the KEVIN_EDIT_TEXT attribute array. Colors fall back to
        // the theme color resource and dimensions fall back to 10 px.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableIds.KEVIN_EDIT_TEXT);
        int defaultColor = context.getResources().getColor(R.color.color_theme);
        themeColor = typedArray.getColor(0, defaultColor);
        bulletGap = typedArray.getDimensionPixelSize(2, 10);
        bulletIndent = typedArray.getDimensionPixelSize(1, 10);
        quoteColor = typedArray.getColor(6, defaultColor);
        quoteGap = typedArray.getDimensionPixelSize(7, 10);
        quoteWidth = typedArray.getDimensionPixelSize(5, 10);
        // The TypedArray must be recycled once all reads are finished and must not be read
        // afterwards.
        typedArray.recycle();
        // The index order follows the field comment: bold, italic, underline, strikethrough,
        // highlight. All start off.
        pendingStyles = new boolean[]{false, false, false, false, false};
    }

    /**
     * Dispatches on the span class's simple name, and the meaning of args changes with it.
     * StyleSpan takes (start, end, style), TextAppearanceSpan takes (size, start, end), and
     * BackgroundColorSpan, UnderlineSpan and StrikethroughSpan take (start, end). The bullet and
     * quote branch passes all three values to the span constructor. Flag 34 is
     * Spanned.SPAN_EXCLUSIVE_INCLUSIVE, so text typed right after a span joins it.
     */
    private <T> void applySpan(Class<T> clazz, ColorStateList colorStateList, Integer... args) {
        String spanName = clazz.getSimpleName();
        if (spanName.equals("StyleSpan")) {
            getEditableText().setSpan(new StyleSpan(args[2]), args[0], args[1], 34);
        } else if (spanName.equals("TextAppearanceSpan")) {
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, 0, args[0], colorStateList, null);
            getEditableText().setSpan(textAppearanceSpan, args[1], args[2], 34);
        } else if (spanName.equals("BackgroundColorSpan")) {
            // Highlighting uses one fixed color, the same one onTextChanged applies for the
            // pending highlight flag.
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.parseColor("#8062A2F8"));
            getEditableText().setSpan(backgroundColorSpan, args[0], args[1], 34);
        } else if (spanName.equals("KevinBulletSpan") || spanName.equals("QuoteSpan")) {
            String[] lines = TextUtils.split(getEditableText().toString(), "\n");
            // Walks every line but adds a span only to lines that have none of this class yet, so
            // repeating the call does not stack spans.
            for (int i = 0; i < lines.length; i++) {
                if (!hasSpanOnLine(clazz, i)) {
                    int start = 0;
                    for (int j = 0; j < i; j++) {
                        start = start + lines[j].length() + 1;
                    }
                    int end = start + lines[i].length();

                    // An empty line has start equal to end and is skipped.
                    if (start < end) {
                        // Only lines that contain the selection or lie inside it are styled
                        if (!((start <= getSelectionStart() && getSelectionEnd() <= end)
                                || (getSelectionStart() <= start && end <= getSelectionEnd()))) {
                            end = 0;
                            start = 0;
                        }
                        if (start < end) {
                            if ("KevinBulletSpan".equals(spanName)) {
                                KevinBulletSpan kevinBulletSpan = new KevinBulletSpan(args[0], args[1], args[2]);
                                // Exclusive-exclusive bounds keep text typed at either edge of the
                                // line out of the span.
                                getEditableText().setSpan(kevinBulletSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                KevinQuoteSpan quoteSpan = new KevinQuoteSpan(args[0], args[1], args[2]);
                                getEditableText().setSpan(quoteSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
            // Bullet and quote spans also go on to set a text appearance span
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, 0, args[0], colorStateList, null);
            // Here args[0] is read as the text size, and args[1] and args[2] as the range.
            getEditableText().setSpan(textAppearanceSpan, args[1], args[2], 34);
        } else if (spanName.equals("UnderlineSpan") || spanName.equals("StrikethroughSpan")) {
            try {
                // The span is created through its no-argument constructor by reflection. If that
                // fails, the stack trace is printed and no span is set.
                getEditableText().setSpan(clazz.newInstance(), args[0], args[1], 34);
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InstantiationException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void setOnSelectionChangedListener(final KevinSelectionChangedListener kevinSelectionChangedListener) {

    }

    public interface KevinSelectionChangedListener {

    }

    public void setmIEditTextLengthChange(OnLengthChangeListener iEditTextLengthChange) {

    }

    /**
     * Returns whether any span of the class overlaps the given line. An out-of-range index or an
     * empty line returns false without querying spans.
     */
    private <T> boolean hasSpanOnLine(Class<T> tag, int line) {
        String[] lines = TextUtils.split(getEditableText().toString(), "\n");
        if (line < 0 || line >= lines.length) {
            return false;
        }
        int start = 0;
        for (int i = 0; i < line; i++) {
            start = start + lines[i].length() + 1;
        }
        int end = start + lines[line].length();

        if (start >= end) {
            return false;
        }
        return getEditableText().getSpans(start, end, tag).length > 0;
    }

    public void setSelectColor(ColorStateList colorStateList) {
        selectColor = colorStateList;
    }

    /**
     * Sets every character style in the text again with the given flag, keeping its range. This
     * changes how each span grows when text is typed at its edges. URL and foreground-color spans
     * keep their old flags, and so do strikethrough spans when skipStrikethrough is true.
     */
    public void setSpanFlags(int flag, boolean skipStrikethrough) {
        Editable text = getText();
        if (text != null) {
            Spanned editableText = getEditableText();
            int length = length();
            CharacterStyle[] characterStyles = editableText.getSpans(0, length, CharacterStyle.class);
            for (CharacterStyle characterStyle : characterStyles) {

                if (!(characterStyle instanceof URLSpan) && !(characterStyle instanceof ForegroundColorSpan)
                        && (!skipStrikethrough || !(characterStyle instanceof StrikethroughSpan))) {
                    // Calling setSpan on a span that is already attached updates its range and
                    // flags in place; it does not add a copy.
                    text.setSpan(characterStyle, text.getSpanStart(characterStyle), text.getSpanEnd(characterStyle), flag);
                }
            }
        }
    }

    /**
     * Takes args in the same positions as applySpan for each class. Except for bullets and quotes,
     * it cuts the range out of overlapping spans by removing them and re-adding the outside pieces
     * through applySpan.
     */
    private <T> void removeLineSpans(Class<T> clazz, Integer... args) {
        String spanName = clazz.getSimpleName();
        if (spanName.equals("StyleSpan")) {
            StyleSpan[] spans = getEditableText().getSpans(args[0], args[1], StyleSpan.class);
            List<SpanRange> backupRanges = new ArrayList<>();
            for (StyleSpan span : spans) {
                // Only spans of the requested style are touched, so removing bold leaves italic
                // spans over the same text in place.
                if (span.getStyle() == args[2]) {
                    SpanRange spanRange = new SpanRange(getEditableText().getSpanStart(span), getEditableText().getSpanEnd(span));
                    backupRanges.add(spanRange);
                    getEditableText().removeSpan(span);
                }
            }
            // Restore the parts of the removed spans that lie outside the range
            for (SpanRange backupRange : backupRanges) {
                if (backupRange.isNonEmpty()) {
                    // Example: a bold span over 2..10 with range 4..6 is removed, then 2..4 and
                    // 6..10 are re-added as bold. A span lying fully inside the range is not
                    // re-added.
                    if (backupRange.getStart() < args[0]) {
                        applySpan(clazz, null, backupRange.getStart(), args[0], args[2]);
                    }
                    if (backupRange.getEnd() > args[1]) {
                        applySpan(clazz, null, args[1], backupRange.getEnd(), args[2]);
                    }
                }
            }
        } else if (spanName.equals("TextAppearanceSpan") || spanName.equals("BackgroundColorSpan")) {
            // Every span of the class that overlaps the range is removed, and its range is
            // recorded first.
            Object[] spans2 = getEditableText().getSpans(args[0], args[1], clazz);
            List<SpanRange> backupRanges2 = new ArrayList<>();
            for (Object span2 : spans2) {
                SpanRange backupRange2 = new SpanRange(getEditableText().getSpanStart(span2), getEditableText().getSpanEnd(span2));
                backupRanges2.add(backupRange2);
                getEditableText().removeSpan(span2);
            }
            for (SpanRange backupRange3 : backupRanges2) {
                if (backupRange3.isNonEmpty()) {
                    if (backupRange3.getStart() < args[0]) {
                        // The outside pieces go back to applySpan as (start, end) pairs.
                        applySpan(clazz, null, backupRange3.getStart(), args[0]);
                    }
                    if (backupRange3.getEnd() > args[1]) {
                        applySpan(clazz, null, args[1], backupRange3.getEnd());
                    }
                }
            }
        } else if (spanName.equals("KevinBulletSpan") || spanName.equals("QuoteSpan")) {
            // Bullet and quote spans are removed line by line, using the same line offsets and
            // selection test as applySpan. A line loses its span only if it contains the selection
            // or lies inside it.
            String[] lines = TextUtils.split(getEditableText().toString(), "\n");
            for (int i = 0; i < lines.length; i++) {
                if (hasSpanOnLine(clazz, i)) {
                    int start = 0;
                    for (int j = 0; j < i; j++) {
                        start = start + lines[j].length() + 1;
                    }
                    int end = start + lines[i].length();
                    if (start < end) {
                        if (!((start <= getSelectionStart() && getSelectionEnd() <= end)
                                || (getSelectionStart() <= start && end <= getSelectionEnd()))) {
                            start = 0;
                            end = 0;
                        }
                        if (start < end) {
                            // Every span of the class overlapping the line is removed, not just
                            // one.
                            for (Object span3 : getEditableText().getSpans(start, end, clazz)) {
                                getEditableText().removeSpan(span3);
                            }
                        }
                    }
                }
            }
        } else if (spanName.equals("UnderlineSpan") || spanName.equals("StrikethroughSpan")) {
            // Same cut-and-restore as the other character styles. Underline and strikethrough
            // pieces are re-created by applySpan through reflection.
            Object[] spans3 = getEditableText().getSpans(args[0], args[1], clazz);
            List<SpanRange> backupRanges3 = new ArrayList<>();
            for (Object span4 : spans3) {
                SpanRange backupRange4 = new SpanRange(getEditableText().getSpanStart(span4), getEditableText().getSpanEnd(span4));
                backupRanges3.add(backupRange4);
                getEditableText().removeSpan(span4);
            }
            for (SpanRange backupRange5 : backupRanges3) {
                if (backupRange5.isNonEmpty()) {
                    if (backupRange5.getStart() < args[0]) {
                        applySpan(clazz, null, backupRange5.getStart(), args[0]);
                    }
                    if (backupRange5.getEnd() > args[1]) {
                        applySpan(clazz, null, args[1], backupRange5.getEnd());
                    }
                }
            }
        }
    }

    public boolean getNextInputTypefaceEnable() {
        return this.nextInputTypefaceEnable;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Gaining or losing focus drops any pending style for the next input.
        nextInputTypefaceEnable = false;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A -1 end means there is no selection, and the state is left as it is.
        if (!(selStart == -1 || selEnd == -1)) {
            if (selStart == selEnd) {
                // Only a caret that actually moved clears the pending styles, so a repeated
                // callback at the same position keeps them.
                if (lastSelectionStart != selStart) {
                    lastSelectionStart = selStart;
                    nextInputTypefaceEnable = false;
                }
            } else {
                // Selecting a range always clears the pending styles.
                nextInputTypefaceEnable = false;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int after, int count) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int endLocation;
        // A copy with one trailing space, and then one trailing newline, removed is used only to
        // clamp the caret at the end. For "abc\n" the copy is "abc", so a caret that would go to 4
        // ends at 3.
        String tempSpUrl = this.getText().toString();
        if (tempSpUrl.endsWith(" ")) {
            tempSpUrl = tempSpUrl.substring(0, tempSpUrl.lastIndexOf(" "));
        }
        if (tempSpUrl.endsWith("\n")) {
            tempSpUrl = tempSpUrl.substring(0, tempSpUrl.lastIndexOf("\n"));
        }
        int tempSpUrlLength = tempSpUrl.length();
        // start plus count is the end offset of the text just inserted.
        endLocation = start + count;
        if (nextInputTypefaceEnable) {
            // The flag is cleared before the setText below, which calls onTextChanged again. By
            // then the flag is false, so the restyle runs only once per insertion.
            nextInputTypefaceEnable = false;
            // Replace the styles of the inserted text with the pending ones
            removeLineSpans(StyleSpan.class, start, endLocation, Typeface.BOLD);
            removeLineSpans(StyleSpan.class, start, endLocation, Typeface.ITALIC);
            removeLineSpans(UnderlineSpan.class, start, endLocation);
            removeLineSpans(StrikethroughSpan.class, start, endLocation);
            removeLineSpans(BackgroundColorSpan.class, start, endLocation);
            // Spans are set on a builder copy of the text, and that copy then replaces the content
            // through setText.
            SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
            // The guard keeps the setSpan calls within the copy's length.
            if (ssb.length() >= endLocation) {
                if (pendingStyles[0]){
                    ssb.setSpan(new StyleSpan(Typeface.BOLD), start, endLocation, 34);
                }
                if (pendingStyles[1]){
                    ssb.setSpan(new StyleSpan(Typeface.ITALIC), start, endLocation, 34);
                }
                if (pendingStyles[2]){
                    ssb.setSpan(new UnderlineSpan(), start, endLocation, 34);
                }
                if (pendingStyles[3]){
                    ssb.setSpan(new StrikethroughSpan(), start, endLocation, 34);
                }
                if (pendingStyles[4]){
                    ssb.setSpan(new BackgroundColorSpan(Color.parseColor("#8062A2F8")), start, endLocation, 34);
                }
                // A TextAppearanceSpan carrying textSize and selectColor is added whatever the
                // flags are.
                ssb.setSpan(new TextAppearanceSpan(null, 0, this.textSize, this.selectColor, null), start, endLocation, 34);
            }
            // setText replaces the whole content and moves the caret, which is why the caret is
            // placed again below.
            setText(ssb);
            if (endLocation >= tempSpUrl.length()) {
                endLocation = tempSpUrl.length();
            }
            if (endLocation >= tempSpUrl.length()) {
                endLocation = tempSpUrl.length();
            }
            // The caret goes after the inserted text, clamped to the trimmed length.
            setSelection(endLocation);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Same as setSpanFlags, with strikethrough spans included.
     */
    public void setAllSpanFlags(int flag) {
        setSpanFlags(flag, false);
    }

    public void setMovementMethodExtra(EditorMovementMethod.Listener listener) {
        setMovementMethod(new EditorMovementMethod(listener));
    }

    public interface OnLengthChangeListener {

    }
}
