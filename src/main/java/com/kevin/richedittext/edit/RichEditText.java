/*
 * An app-compat edit text that toggles character styles over the selection. Each setter builds a
 * TextFormatOptions with one field set and calls applySpanStyle, which passes the selection on to
 * applySpanInRange. There, extractSpans lifts out overlapping spans of the class and records their
 * ranges, createSpan re-creates the parts outside the range, and a new span covers the range when
 * isRange is true. Font size and color travel in the startIndex and endIndex fields, and recorded
 * span bounds in maxWidth and maxHeight. The text can also be exported as HTML.
 */
package com.kevin.richedittext.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.richeditorlibrary.editor.EditorMovementMethod;

import utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import app.html.ExtendedFormatOptions;
import app.html.HtmlUtils;
import app.html.TextFormatOptions;

public class RichEditText extends AppCompatEditText {

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditor(context);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEditor(context);
    }

    private void initEditor(Context context) {

    }

    public void setOnSelectionChangedListener(final RichSelectionChangedListener richSelectionChangedListener) {

    }

    public interface RichSelectionChangedListener {

    }

    public void applyFontSize(int fontSize, boolean isRange) {
        // Zero or negative sizes do nothing. Otherwise the size span goes over the selection and
        // selected images are resized to match.
        if (fontSize > 0) {
            TextFormatOptions options = new TextFormatOptions();
            options.startIndex = fontSize;
            applySpanStyle(options, isRange, AbsoluteSizeSpan.class);
            resizeImageSpans(fontSize);
        }
    }

    public void applyFontColor(int color, boolean isRange) {
        // A zero color is replaced with a fixed default text color before it is applied.
        if (color == 0) {
            color = Color.parseColor("#FF212121");
        }
        TextFormatOptions options = new TextFormatOptions();
        options.endIndex = color;
        applySpanStyle(options, isRange, ForegroundColorSpan.class);
    }

    // Scales the selected image spans to the line height of the given text size
    private void resizeImageSpans(int textSize) {
        // Only image spans that overlap the selection are resized.
        image.ResizableImageSpan[] imageSpans = getEditableText().getSpans(getSelectionStart(), getSelectionEnd(), image.ResizableImageSpan.class);
        if (imageSpans != null && imageSpans.length > 0) {
            Paint paint = new Paint();
            paint.setTextSize(DensityUtils.toPx(getContext(), textSize));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // The line height is descent minus ascent of a Paint set to the converted size. Each
            // image becomes a square with that side.
            int size = (int) (fontMetrics.descent - fontMetrics.ascent);
            for (image.ResizableImageSpan imageSpan : imageSpans) {
                imageSpan.getDrawable().setBounds(0, 0, size, size);
                imageSpan.updateSize(size);
            }
        }
    }

    /**
     * Returns one span for the first option that is set, checked in this order: bold, italic,
     * underline, strikethrough, subscript (a highlight background), size, color. Returns null when
     * none is set. The size is in dp because AbsoluteSizeSpan's second argument is true.
     */
    public CharacterStyle createSpan(TextFormatOptions textFormatOptions) {
        if (textFormatOptions.bold) {
            return new StyleSpan(Typeface.BOLD);
        }
        if (textFormatOptions.italic) {
            return new StyleSpan(Typeface.ITALIC);
        }
        if (textFormatOptions.underline) {
            return new UnderlineSpan();
        }
        if (textFormatOptions.strikethrough) {
            return new StrikethroughSpan();
        }
        if (textFormatOptions.subscript) {
            return new BackgroundColorSpan(Color.parseColor("#8062A2F8"));
        }
        if (textFormatOptions.startIndex > 0) {
            return new AbsoluteSizeSpan(textFormatOptions.startIndex, true);
        }
        if (textFormatOptions.endIndex != 0) {
            return new ForegroundColorSpan(textFormatOptions.endIndex);
        }
        return null;
    }

    // Removes the given spans and returns their ranges and values; style spans of another style are kept
    public <T> List<ExtendedFormatOptions> extractSpans(T[] spans, TextFormatOptions textFormatOptions) {
        List<ExtendedFormatOptions> spanList = new ArrayList<>();
        for (Object characterStyle : spans) {
            // Spans other than StyleSpan are always taken. A StyleSpan is taken only if it has the
            // style that was asked for.
            if (!(characterStyle instanceof StyleSpan)
                    || (textFormatOptions.bold && ((StyleSpan) characterStyle).getStyle() == Typeface.BOLD)
                    || (textFormatOptions.italic && ((StyleSpan) characterStyle).getStyle() == Typeface.ITALIC)) {
                ExtendedFormatOptions extendedSpanFormatOptions = new ExtendedFormatOptions(textFormatOptions);
                // maxWidth and maxHeight hold the span's start and end offsets.
                extendedSpanFormatOptions.maxWidth = getEditableText().getSpanStart(characterStyle);
                extendedSpanFormatOptions.maxHeight = getEditableText().getSpanEnd(characterStyle);

                // The span's own size or color overrides the copied value, so re-created outside
                // pieces keep the old size or color. For example, if a 14 size span covers text
                // whose middle becomes 20, both ends stay 14.
                if (characterStyle instanceof AbsoluteSizeSpan) {
                    extendedSpanFormatOptions.startIndex =
                            ((AbsoluteSizeSpan) characterStyle).getSize();
                } else if (characterStyle instanceof ForegroundColorSpan) {
                    extendedSpanFormatOptions.endIndex =
                            ((ForegroundColorSpan) characterStyle).getForegroundColor();
                }
                spanList.add(extendedSpanFormatOptions);
                // The span is removed here, so callers must re-add any piece they want to keep.
                getEditableText().removeSpan(characterStyle);
            }
        }
        return spanList;
    }

    public <T> void applySpanStyle(TextFormatOptions textFormatOptions, boolean isRange, Class<T> clazz) {
        applySpanInRange(textFormatOptions, isRange, clazz, getSelectionStart(), getSelectionEnd());
    }

    public <T> void applySpanInRange(TextFormatOptions textFormatOptions, boolean isRange, Class<T> clazz, int start, int end) {
        // Negative offsets are raised to 0, and an end past the text is lowered to its length.
        if (start < 0) {
            start = 0;
        }
        if (end < 0) {
            end = 0;
        }
        if (end > getEditableText().length()) {
            end = getEditableText().length();
        }
        // SPAN_EXCLUSIVE_INCLUSIVE lets text typed at a span's end join that span.
        int spanFlags = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
        // Re-apply the parts of the existing spans that lie outside the range
        for (ExtendedFormatOptions extendedFormatOptions : extractSpans(getEditableText().getSpans(start, end, clazz), textFormatOptions)) {
            // A negative bound means the span was not attached, so nothing is re-added for it.
            if (extendedFormatOptions.maxWidth >= 0) {
                if (extendedFormatOptions.maxHeight >= 0) {
                    if (extendedFormatOptions.maxWidth < start) {
                        int leftFlags = spanFlags;
                        // With a bare caret the left piece becomes exclusive-exclusive, so typing
                        // at the caret does not extend the old style.
                        if (start == end) {
                            leftFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
                        }
                        getEditableText().setSpan(createSpan(extendedFormatOptions), extendedFormatOptions.maxWidth, start, leftFlags);
                    }
                    if (extendedFormatOptions.maxHeight > end) {
                        getEditableText().setSpan(createSpan(extendedFormatOptions), end, extendedFormatOptions.maxHeight, spanFlags);
                    }
                }
            }
        }
        if (isRange) {
            // An empty range uses 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE, so the zero-width span at
            // the caret grows over text typed there.
            spanFlags = start != end ? spanFlags : 18;
            getEditableText().setSpan(createSpan(textFormatOptions), start, end, spanFlags);
        }
    }

    public void applyStyleSpan(boolean isRange, int typeface) {
        TextFormatOptions options = new TextFormatOptions();
        // Typefaces other than bold and italic leave every option off.
        if (typeface == Typeface.BOLD) {
            options.bold = true;
        } else if (typeface == Typeface.ITALIC) {
            options.italic = true;
        }
        applySpanStyle(options, isRange, StyleSpan.class);
    }

    public void setBgColor(boolean isRange) {
        setBackGroundSpan(isRange);
    }

    public void setBackGroundSpan(boolean isRange) {
        TextFormatOptions options = new TextFormatOptions();
        // The subscript field selects the highlight background in createSpan.
        options.subscript = true;
        applySpanStyle(options, isRange, BackgroundColorSpan.class);
    }

    public void setStreak(boolean isRange) {
        setStreakSpan(isRange);
    }

    public void setStreakSpan(boolean isRange) {
        TextFormatOptions options = new TextFormatOptions();
        options.strikethrough = true;
        applySpanStyle(options, isRange, StrikethroughSpan.class);
    }

    public void setBold(boolean isRange) {
        applyStyleSpan(isRange, Typeface.BOLD);
    }

    public void setItalic(boolean isRange) {
        applyStyleSpan(isRange, Typeface.ITALIC);
    }

    public void setUnderline(boolean isRange) {
        setUnderlineSpan(isRange);
    }

    public void setUnderlineSpan(boolean isRange) {
        TextFormatOptions options = new TextFormatOptions();
        options.underline = true;
        applySpanStyle(options, isRange, UnderlineSpan.class);
    }

    public void setFontSize(int fontSize) {
        applyFontSize(fontSize, true);
    }

    public void setFontColor(int color) {
        applyFontColor(color, true);
    }

    public void setAllSpanFlags(int flag) {
        applySpanFlags(flag, false);
    }

    /**
     * Sets every character style's flags again in place. It skips URL, foreground-color and size
     * spans, and also strikethrough spans when isStrikethrough is true.
     */
    public void applySpanFlags(int flag, boolean isStrikethrough) {
        Editable text = getText();
        if (text != null) {
            Spanned editableText = getEditableText();
            int length = length();
            CharacterStyle[] characterStyles = editableText.getSpans(0, length, CharacterStyle.class);
            for (CharacterStyle characterStyle : characterStyles) {
                if (!(characterStyle instanceof URLSpan)
                        && !(characterStyle instanceof ForegroundColorSpan)
                        && (!isStrikethrough || !(characterStyle instanceof StrikethroughSpan))) {
                    if (!(characterStyle instanceof AbsoluteSizeSpan)) {
                        text.setSpan(characterStyle, text.getSpanStart(characterStyle), text.getSpanEnd(characterStyle), flag);
                    }
                }
            }
        }
    }

    public String getHtmlStrText() {
        return HtmlUtils.toHtml(getText());
    }

    public String getDelEndBrHtmlStrText() {
        String html = getHtmlStrText();
        // Drops one trailing "<br>" if there is one, so "a<br><br>" becomes "a<br>".
        if (!TextUtils.isEmpty(html) && html.endsWith("<br>")) {
            html = html.substring(0, html.length() - "<br>".length());
        }
        return html;
    }

    public String getDelStartBrHtmlStrText() {
        String html = getHtmlStrText();
        // Drops one leading "<br>". An empty or null result from toHtml is returned unchanged.
        if (!TextUtils.isEmpty(html) && html.startsWith("<br>")) {
            html = html.substring("<br>".length(), html.length());
        }
        return html;
    }

    public void setMovementMethodExtra(EditorMovementMethod.Listener listener) {
        setMovementMethod(new EditorMovementMethod(listener));
    }

    @Override
    public String toString() {
        // Returns the text followed by ",tag:" and the view's tag.
        return getText().toString() + ",tag:" + getTag();
    }

}
