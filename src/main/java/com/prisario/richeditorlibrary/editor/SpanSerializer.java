/*
 * Converts style spans to a compact text form and back. serialize writes one comma-terminated
 * entry per span as type/start/end/flags, plus a fifth field for span kinds that carry a value.
 * deserialize splits the text on commas and slashes and recreates each span on a
 * SpannableStringBuilder over the plain text. serializeAt writes the styles found at one position
 * with placeholder ranges. The type names used by the writers must match those checked in
 * applySpan.
 */
package com.prisario.richeditorlibrary.editor;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;

import com.prisario.richeditorlibrary.editor.span.AlignSpan;
import com.prisario.richeditorlibrary.editor.span.BoldStyleSpan;
import com.prisario.richeditorlibrary.editor.span.CustomStrikethroughSpan;
import com.prisario.richeditorlibrary.editor.span.CustomURLSpan;
import com.prisario.richeditorlibrary.editor.span.CustomUnderlineSpan;
import com.prisario.richeditorlibrary.editor.span.FontBgColorSpan;
import com.prisario.richeditorlibrary.editor.span.FontColorSpan;
import com.prisario.richeditorlibrary.editor.span.FontSizeSpan;
import com.prisario.richeditorlibrary.editor.span.HeadlineSpan;
import com.prisario.richeditorlibrary.editor.span.IndentSpan;
import com.prisario.richeditorlibrary.editor.span.ItalicStyleSpan;
import com.prisario.richeditorlibrary.editor.span.NumberListSpan;
import com.prisario.richeditorlibrary.editor.span.PointListSpan;

import utils.StringUtils;

import java.nio.charset.Charset;

public class SpanSerializer {

    /**
     * 序列化Spanned
     */
    public static String serialize(Spanned spanned) {
        // A null Spanned yields an empty string, which deserialize also treats as having no spans.
        if (spanned == null) return "";

        StringBuilder sb = new StringBuilder();

        // Span classes are written in this fixed order, so all bold entries come first. For
        // example, a bold span over 0..5 with SPAN_EXCLUSIVE_EXCLUSIVE flags (33) is written as
        // bold/0/5/33,.
        appendSpans(spanned, BoldStyleSpan.class, "bold", sb);
        appendSpans(spanned, ItalicStyleSpan.class, "italic", sb);
        appendSpans(spanned, CustomUnderlineSpan.class, "underLine", sb);
        appendSpans(spanned, CustomStrikethroughSpan.class, "strikeThrough", sb);
        appendSpans(spanned, FontBgColorSpan.class, "fontBgColor", sb);
        appendSpans(spanned, FontColorSpan.class, "fontColor", sb);
        appendSpans(spanned, FontSizeSpan.class, "fontSize", sb);
        appendSpans(spanned, CustomURLSpan.class, "url", sb);
        appendSpans(spanned, HeadlineSpan.class, "headline", sb);
        appendSpans(spanned, AlignSpan.class, "align", sb);
        appendSpans(spanned, IndentSpan.class, "indent", sb);
        appendSpans(spanned, NumberListSpan.class, "number", sb);
        appendSpans(spanned, PointListSpan.class, "point", sb);

        return sb.toString();
    }

    public static String serializeEditText(EditText editText) {
        if (editText == null) return "";
        return serialize(editText.getEditableText());
    }

    /**
     * 序列化指定位置的样式
     */
    public static String serializeAt(Spanned spanned, int position) {
        // Position may equal the length, so the style at the very end of the text can still be
        // read.
        if (spanned == null || position < 0 || position > spanned.length()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // Only character styles and headlines are captured here; url, align, indent and list spans
        // are never written by this method.
        appendSpanAt(spanned, position, "bold", BoldStyleSpan.class, sb);
        appendSpanAt(spanned, position, "italic", ItalicStyleSpan.class, sb);
        appendSpanAt(spanned, position, "underLine", CustomUnderlineSpan.class, sb);
        appendSpanAt(spanned, position, "strikeThrough", CustomStrikethroughSpan.class, sb);
        appendSpanAt(spanned, position, "fontBgColor", FontBgColorSpan.class, sb);
        appendSpanAt(spanned, position, "fontColor", FontColorSpan.class, sb);
        appendSpanAt(spanned, position, "fontSize", FontSizeSpan.class, sb);
        appendSpanAt(spanned, position, "headline", HeadlineSpan.class, sb);

        return sb.toString();
    }

    private static <T> void appendSpans(Spanned spanned, Class<T> spanClass, String prefix, StringBuilder sb) {
        T[] spans = spanned.getSpans(0, spanned.length(), spanClass);
        // A null array and null elements are skipped rather than written.
        if (spans == null) return;

        for (T span : spans) {
            if (span == null) continue;
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);
            int flags = spanned.getSpanFlags(span);
            appendSpan(prefix, span, start, end, flags, sb);
        }
    }

    private static void appendSpan(String prefix, Object span, int start, int end, int flags, StringBuilder sb) {
        sb.append(prefix)
            .append("/").append(start)
            .append("/").append(end)
            .append("/").append(flags);

        // At most one extra field is added, chosen by the first matching type. Bold, italic,
        // underline, strikethrough and point entries keep just the four common fields.
        if (span instanceof FontBgColorSpan) {
            sb.append("/").append(((FontBgColorSpan) span).getBackgroundColor());
        } else if (span instanceof FontColorSpan) {
            sb.append("/").append(((FontColorSpan) span).getForegroundColor());
        } else if (span instanceof FontSizeSpan) {
            sb.append("/").append(((FontSizeSpan) span).getSize());
        } else if (span instanceof CustomURLSpan) {
            sb.append("/");
            String url = ((CustomURLSpan) span).getURL();
            // The URL is Base64 encoded with URL_SAFE and NO_WRAP, so the result holds no '/', ','
            // or line break that would upset the splitting on decode. An empty URL leaves the
            // fifth field blank.
            String str = "";
            if (!StringUtils.isEmpty(url)) {
                byte[] data = url.getBytes(Charset.forName("UTF-8"));
                str = Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
            }
            sb.append(str);
        } else if (span instanceof HeadlineSpan) {
            sb.append("/").append(((HeadlineSpan) span).getStyle());
        } else if (span instanceof AlignSpan) {
            sb.append("/").append(((AlignSpan) span).getTextAlign().getValue());
        } else if (span instanceof IndentSpan) {
            sb.append("/").append(((IndentSpan) span).getIndentCount());
        } else if (span instanceof NumberListSpan) {
            sb.append("/").append(((NumberListSpan) span).getNumber());
        }
        // Every entry ends with a comma, so the output also ends with one; split drops the
        // trailing empty piece.
        sb.append(",");
    }

    /**
     * Records only that a style is present at the position, along with its value. Start and end
     * are written as 0, and the flags as SPAN_INCLUSIVE_INCLUSIVE.
     */
    private static <T> void appendSpanAt(Spanned spanned, int position, String prefix, Class<T> spanClass, StringBuilder sb) {
        Object span = SpanUtils.findSpanAt(spanned, position, spanClass);
        if (span != null) {
            appendSpan(prefix, span, 0, 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE, sb);
        }
    }

    /**
     * 反序列化为SpannableStringBuilder
     */
    public static SpannableStringBuilder deserialize(Context context, String text, String spansText) {
        // A null text becomes empty, so a builder is always returned; with no span text it comes
        // back without spans.
        if (text == null) text = "";
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (TextUtils.isEmpty(spansText)) return ssb;

        try {
            String[] spans = spansText.split(",");
            for (String span : spans) {
                // Each entry is applied in its own try, so a malformed number or a range outside
                // the text skips only that entry while the rest are still applied.
                try {
                    applySpan(context, ssb, span);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssb;
    }

    private static void applySpan(Context context, SpannableStringBuilder ssb, String spanStr) {
        String[] parts = spanStr.split("/");
        // Entries with fewer than the four common fields are ignored.
        if (parts.length < 4) return;

        String type = parts[0];
        int start = Integer.parseInt(parts[1]);
        int end = Integer.parseInt(parts[2]);
        int flags = Integer.parseInt(parts[3]);

        if ("bold".equals(type)) {
            ssb.setSpan(new BoldStyleSpan(), start, end, flags);
        } else if ("italic".equals(type)) {
            ssb.setSpan(new ItalicStyleSpan(), start, end, flags);
        } else if ("underLine".equals(type)) {
            ssb.setSpan(new CustomUnderlineSpan(), start, end, flags);
        } else if ("strikeThrough".equals(type)) {
            ssb.setSpan(new CustomStrikethroughSpan(), start, end, flags);
        } else if ("fontBgColor".equals(type)) {
            // Types that carry a value need exactly five fields; any other count leaves that entry
            // unset.
            if (parts.length == 5) {
                ssb.setSpan(new FontBgColorSpan(Integer.parseInt(parts[4])), start, end, flags);
            }
        } else if ("fontColor".equals(type)) {
            if (parts.length == 5) {
                ssb.setSpan(new FontColorSpan(Integer.parseInt(parts[4])), start, end, flags);
            }
        } else if ("fontSize".equals(type)) {
            if (parts.length == 5) {
                ssb.setSpan(new FontSizeSpan(Integer.parseInt(parts[4])), start, end, flags);
            }
        } else if ("url".equals(type)) {
            if (parts.length == 5) {
                String url = parts[4];
                if (!StringUtils.isEmpty(url)) {
                    // Reverses the encoding in appendSpan, using the same Base64 flags and UTF-8
                    // charset.
                    byte[] data = Base64.decode(url, Base64.URL_SAFE | Base64.NO_WRAP);
                    url = new String(data, Charset.forName("UTF-8"));
                }
                ssb.setSpan(new CustomURLSpan(url), start, end, flags);
            }
        } else if ("headline".equals(type)) {
            if (parts.length == 5) {
                ssb.setSpan(new HeadlineSpan(Integer.parseInt(parts[4])), start, end, flags);
            }
        } else if ("align".equals(type)) {
            if (parts.length == 5) {
                ssb.setSpan(new AlignSpan(Integer.parseInt(parts[4])), start, end, flags);
            }
        } else if ("indent".equals(type)) {
            if (parts.length == 5) {
                int indentSize = Integer.parseInt(parts[4]);
                EditorMetrics metrics = EditorMetrics.getInstance();
                // The stored indent count is capped at the chars per line from EditorMetrics and
                // scaled by its char width. For example, a count of 10 with 8 chars per line and a
                // char width of 20 gives 8 and a width of 160. A count of 0 or less adds no span.
                indentSize = Math.min(indentSize, metrics.getCharsPerLine());
                if (indentSize > 0) {
                    int indentWidth = indentSize * metrics.getCharWidth();
                    ssb.setSpan(new IndentSpan(indentSize, indentWidth), start, end, flags);
                }
            }
        } else if ("number".equals(type)) {
            if (parts.length == 5) {
                ssb.setSpan(new NumberListSpan(Integer.parseInt(parts[4])), start, end, flags);
            }
        } else if ("point".equals(type)) {
            // Point list entries carry no value, so the four common fields are enough.
            ssb.setSpan(new PointListSpan(), start, end, flags);
        }
    }
}
