/*
 * Scans a range of text against the emoji trie from EmojiTree and covers each matched code-point
 * sequence with an EmojiImageSpan showing its drawable. replaceEmojisInRange checks the arguments
 * and calls applyEmojiSpans. That method walks the trie greedily, keeps the longest complete emoji
 * seen on the current path, and backs up to its end when the path breaks. Spans go straight onto a
 * Spannable input. Other text is copied into a SpannableStringBuilder only at the first match, and
 * the original text is returned if nothing matched.
 */
package app.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.core.content.res.ResourcesCompat;

import app.util.Logger2;

import java.util.HashMap;

public class EmojiSpanner {

    public EmojiSpanner() {
    }

    private void addEmojiSpan(Context context, Spannable spannable, int start, int end,
                              EmojiNode node, HashMap<String, Integer> existingSpans) {
        try {
            // 检查区间是否已存在相同的 span
            String spanKey = start + ":" + end;
            Integer existingResId = existingSpans.get(spanKey);
            // existingSpans holds only spans that were on the input before this pass, keyed by
            // start and end. A span with the same range and resource is not added twice, but a
            // different resource on the same range adds a second span.
            if (existingResId != null && existingResId == node.getEmojiResId()) {
                return; // 已存在相同 span，跳过
            }

            Drawable emojiDrawable = ResourcesCompat.getDrawable(context.getResources(),
                    node.getEmojiResId(), null);

            // A null drawable leaves the range as plain text, and failures are logged rather than
            // thrown.
            if (emojiDrawable != null) {
                spannable.setSpan(new EmojiImageSpan(emojiDrawable, node.getEmojiResId()),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            Logger2.error("myout", "addEmoji.err = " + e.toString());
        }
    }

    private static volatile EmojiSpanner instance;

    public static EmojiSpanner getInstance() {
        if (instance == null) {
            synchronized (EmojiSpanner.class) {
                if (instance == null) {
                    instance = new EmojiSpanner();
                }
            }
        }
        return instance;
    }

    private CharSequence applyEmojiSpans(Context context, CharSequence text, int start, int end) {
        // 准备可编辑的spannable
        Spannable spannable = null;
        HashMap<String, Integer> existingSpans = new HashMap<>();

        // 如果输入已经是Spannable，获取现有的EmojiImageSpan
        if (text instanceof Spannable) {
            spannable = (Spannable) text;
            EmojiImageSpan[] emojiSpans = spannable.getSpans(start, end, EmojiImageSpan.class);

            if (emojiSpans != null && emojiSpans.length > 0) {
                for (EmojiImageSpan span : emojiSpans) {
                    int spanStart = spannable.getSpanStart(span);
                    int spanEnd = spannable.getSpanEnd(span);
                    // 使用"start:end"作为键
                    String spanKey = spanStart + ":" + spanEnd;
                    existingSpans.put(spanKey, span.getEmojiResId());
                }
            }
        }

        // 处理Emoji
        int i = start;
        int codePoint = Character.codePointAt(text, i);
        int invalidStart = start;
        boolean hasEmojiStart = false;
        EmojiNode lastMatchNode = null;
        int lastMatchEnd = start;

        EmojiNode root = EmojiTree.getRoot();
        EmojiNode currentNode = root;
        for (EmojiNode node = currentNode; i < end; ) {
            // 补充平面字符为 2，其余为 1
            int charCount = Character.charCount(codePoint);

            // When a match is in progress, the longest complete emoji matched so far is emitted
            // and scanning resumes right after it, from root. A path with no complete emoji on it
            // produces no span.
            if ((node = currentNode.getChild(codePoint)) == null) {
                // 处理之前找到的Emoji
                if (hasEmojiStart) {
                    // If the path held no complete emoji, i stays where it is and the reset below
                    // restarts at the code point that broke the path.
                    if (lastMatchNode != null) {
                        if (spannable == null) {
                            spannable = new SpannableStringBuilder(text);
                        }
                        // Emits the longest complete emoji on the broken path and rescans from its
                        // end. Example: with emoji A and A B C in the tree, the text A B X gets a
                        // span over A, and scanning then restarts at B.
                        addEmojiSpan(context, spannable, invalidStart, lastMatchEnd, lastMatchNode, existingSpans);
                        i = lastMatchEnd;
                        codePoint = Character.codePointAt(text, i);
                    }
                } else {
                    // 未找到有效Emoji，移动到下一个字符
                    i = invalidStart + charCount;
                    // i now sits one code point past the unmatched one and may equal end, so the
                    // next code point is read only inside the range.
                    if (i < end) {
                        codePoint = Character.codePointAt(text, i);
                    }
                }
                // 从当前位置重新开始匹配
                invalidStart = i;
                currentNode = root;
                hasEmojiStart = false;
                lastMatchNode = null;
            } else {
                // 找到字符序列，继续向下遍历
                currentNode = node;
                i += charCount;
                hasEmojiStart = true;
                if (currentNode.hasEmojiResId()) {
                    lastMatchNode = currentNode;
                    lastMatchEnd = i;
                }

                if (i < end) {
                    codePoint = Character.codePointAt(text, i);
                } else if (i == end && currentNode.hasEmojiResId()) {
                    // The path ends exactly at end on a complete emoji, so the span runs from
                    // invalidStart to end and the loop exits.
                    if (spannable == null) {
                        spannable = new SpannableStringBuilder(text);
                    }
                    addEmojiSpan(context, spannable, invalidStart, i, currentNode, existingSpans);
                } else if (i == end && lastMatchNode != null) {
                    if (spannable == null) {
                        spannable = new SpannableStringBuilder(text);
                    }
                    addEmojiSpan(context, spannable, invalidStart, lastMatchEnd, lastMatchNode, existingSpans);
                    // The text ran out mid-path after an earlier complete emoji. That emoji is
                    // spanned and scanning resumes from its end, which is below end, so the loop
                    // continues.
                    i = lastMatchEnd;
                    codePoint = Character.codePointAt(text, i);
                    invalidStart = i;
                    currentNode = root;
                    hasEmojiStart = false;
                    lastMatchNode = null;
                }
            }
        }

        return spannable != null ? spannable : text;
    }

    // 整个文本处理入口
    public CharSequence replaceEmojis(Context context, CharSequence text) {
        return replaceEmojisInRange(context, text, 0, text != null ? text.length() : 0);
    }

    public CharSequence replaceEmojisInRange(Context context, CharSequence text, int start, int end) {
        // 处理空文本或无效上下文
        if (context == null || text == null || text.length() == 0) {
            // Null text becomes an empty string, and a null context returns the text without
            // spans.
            return text != null ? text : "";
        }

        // 范围验证
        if (start < 0 || start >= end || end > text.length()) {
            // An empty range, such as start equal to end, returns the text unchanged.
            return text;
        }

        try {
            return applyEmojiSpans(context, text, start, end);
        } catch (Exception e) {
            // Any failure returns the input, but spans already set on a Spannable input before the
            // failure remain.
            return text;
        }
    }
}
