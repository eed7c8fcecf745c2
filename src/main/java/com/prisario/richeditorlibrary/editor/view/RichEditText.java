/*
 * A rich-text EditText that stores formatting as spans: character styles, font size and colors,
 * headlines, paragraph indent and alignment, list markers, links, emoji, search highlights and a
 * whole-text checked state. The formatting setters hand a new span to SpanUtils and then call
 * notifySpanChanged, which sets spanUpdated and fires the span listener. getSelectionStyle reads
 * the spans back into an EditorAction describing the caret or selection. List edits and setKeyword
 * set abortCallback around their multi-step changes, so onSelectionChanged holds back the
 * selection listener until they finish. Indent, outdent and list deletion call editor.saveState()
 * before they change the text.
 */
package com.prisario.richeditorlibrary.editor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.prisario.richeditorlibrary.editor.SpanUtils;
import com.prisario.richeditorlibrary.editor.TextAlignment;
import com.prisario.richeditorlibrary.editor.ListType;
import com.prisario.richeditorlibrary.editor.EditorAction;
import com.prisario.richeditorlibrary.editor.EditorMetrics;
import com.prisario.richeditorlibrary.editor.ListSpanUtils;
import com.prisario.richeditorlibrary.editor.MovementMethodExtra;
import com.prisario.richeditorlibrary.editor.RichEditorHelper;
import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.span.AlignSpan;
import com.prisario.richeditorlibrary.editor.span.BoldStyleSpan;
import com.prisario.richeditorlibrary.editor.span.CheckedColorSpan;
import com.prisario.richeditorlibrary.editor.span.CheckedStrikethroughSpan;
import com.prisario.richeditorlibrary.editor.span.CustomStrikethroughSpan;
import com.prisario.richeditorlibrary.editor.span.CustomURLSpan;
import com.prisario.richeditorlibrary.editor.span.CustomUnderlineSpan;
import com.prisario.richeditorlibrary.editor.span.FontBgColorSpan;
import com.prisario.richeditorlibrary.editor.span.FontColorSpan;
import com.prisario.richeditorlibrary.editor.span.FontSizeSpan;
import com.prisario.richeditorlibrary.editor.span.HeadlineSpan;
import com.prisario.richeditorlibrary.editor.span.ICheckedSpan;
import com.prisario.richeditorlibrary.editor.span.IParagraphSpan;
import com.prisario.richeditorlibrary.editor.span.ITextListSpan;
import com.prisario.richeditorlibrary.editor.span.IndentSpan;
import com.prisario.richeditorlibrary.editor.span.ItalicStyleSpan;
import com.prisario.richeditorlibrary.editor.span.SearchBackgroundColorSpan;
import com.prisario.richeditorlibrary.model.emoji.EmojiPreset;

import app.common.AppUtils;
import app.common.FontManager;
import app.emoji.EmojiImageSpan;
import app.emoji.EmojiSpanner;

import utils.DensityUtils;
import app.util.Logger2;
import utils.StringUtils;

public class RichEditText extends AppCompatEditText {

    /**
     * Receives onSpanChanged from notifySpanChanged; may be null.
     */
    private OnSpanChangedListener spanListener;
    /**
     * Receives selection changes from onSelectionChanged unless abortCallback is set or the
     * selection was just moved past a list marker.
     */
    private OnSelectionChangedListener selectionListener;
    /**
     * While true, onSelectionChanged does not call the selection listener; list edits and
     * setKeyword set it to true and back to false around their changes.
     */
    private boolean abortCallback = false;
    /**
     * Set to true by notifySpanChanged; in this class only setSpanUpdated clears it.
     */
    private boolean spanUpdated;
    /**
     * Set by a paste from the context menu or by insertText; in this class only setPasteAction
     * clears it.
     */
    private boolean pasteAction;
    /**
     * Tracks whether the checked spans currently cover the text, so setChecked acts only on a real
     * change.
     */
    private boolean checked;

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }

    /**
     * 选择起点位于列表行首时，把选择起点移到列表标记之后。
     */
    private boolean adjustSelectionForList(int selStart, int selEnd) {
        Editable editable = getEditableText();
        // The start is at a line start when it is 0 or the character just before it is a newline;
        // the bounds check keeps charAt in range.
        int posBeforeStart = selStart - 1;
        if (selStart == 0 || (posBeforeStart >= 0 && posBeforeStart < editable.length()
                && editable.charAt(posBeforeStart) == '\n')) {
            // When several list spans touch the start, the last one's end becomes the new start.
            // For example, a span ending at 13 moves a caret at 10 to 13.
            ITextListSpan[] spans = editable.getSpans(selStart, selStart, ITextListSpan.class);
            if (spans.length > 0) {
                selStart = editable.getSpanEnd(spans[spans.length - 1]);
                // Raises the end as well so the selection never ends before it starts.
                if (selEnd < selStart) {
                    selEnd = selStart;
                }
                // setSelection re-enters onSelectionChanged with the moved start; returning true
                // makes the outer call skip the listener so the change is reported from the nested
                // call.
                setSelection(selStart, selEnd);
                return true;
            }
        }
        return false;
    }

    public void focusAtEnd() {
        // Moves the caret to the end of the text, then makes the view focusable in both modes
        // before asking for focus.
        this.setSelection(length());
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
    }

    /**
     * 增加段落缩进。
     */
    public boolean indent(RichTextEditor editor) {
        Editable editable = getEditableText();
        // With empty text there is no line to indent, so no state is saved.
        if (editable.length() == 0) {
            return false;
        }
        int[] lineRange = RichEditorHelper.getCurrentLineRange(this, true);
        int start = lineRange[0];
        int end = lineRange[1];
        int indentLevel = 1;
        // The new level is one more than the last IndentSpan on the line, or 1 when the line has
        // none.
        IndentSpan[] spans = editable.getSpans(start, end, IndentSpan.class);
        if (spans.length != 0) {
            indentLevel = spans[spans.length - 1].getIndentCount() + 1;
        }
        // The width in pixels is the char width times the level. For example, 40 px per char at
        // level 3 gives 120, which is refused if the line width is smaller.
        int indentLength = EditorMetrics.getInstance().getCharWidth() * indentLevel;
        int maxLength = EditorMetrics.getInstance().getLineWidth();
        if (indentLength > maxLength) {
            return false;
        } else {
            // State is saved only once the indent is known to fit, so a refused indent leaves
            // nothing to undo.
            editor.saveState();
            // Old indent spans are removed so that one span holds the line's level.
            for (IndentSpan span : spans) {
                editable.removeSpan(span);
            }
            editable.setSpan(new IndentSpan(indentLevel, indentLength), start, end, Spanned.SPAN_PARAGRAPH);
            // Asks for a new layout so the line is measured again with its new indent.
            requestLayout();
            notifySpanChanged();
            return true;
        }
    }

    public void clearSearchHighlight() {
        // Removes every search highlight span across the whole text, not only in the selection.
        SpanUtils.removeAllSpans(getEditableText(), SearchBackgroundColorSpan.class);
    }

    /**
     * 组装当前选择范围的样式数据。
     */
    public EditorAction getSelectionStyle(DataEntity originalEntity) {
        EditorAction editorAction = new EditorAction();
        FontSizeSpan fontSizeSpan;
        FontColorSpan fontColorSpan;
        FontBgColorSpan fontBgColorSpan;
        HeadlineSpan headlineSpan;

        Spanned editable = getEditableText();

        int seletionStart = getSelectionStart();
        int seletionEnd = getSelectionEnd();

        // A backward selection reports start after end; swapping puts both branches in ascending
        // order.
        if (seletionStart > seletionEnd) {
            int t = seletionStart;
            seletionStart = seletionEnd;
            seletionEnd = t;
        }


        // For a caret, styles come from the spans at that single position. Size falls back to the
        // app's default text size, while color, background and headline keep EditorAction's
        // defaults when no span is found.
        if (seletionStart == seletionEnd) {
            // cursor mode
            editorAction.bold = SpanUtils.hasSpanAt(editable, seletionStart, BoldStyleSpan.class);
            editorAction.italic = SpanUtils.hasSpanAt(editable, seletionStart, ItalicStyleSpan.class);
            editorAction.underline = SpanUtils.hasSpanAt(editable, seletionStart, CustomUnderlineSpan.class);
            editorAction.strikethrough = SpanUtils.hasSpanAt(editable, seletionStart, CustomStrikethroughSpan.class);
            fontSizeSpan = SpanUtils.findSpanAt(editable, seletionStart, FontSizeSpan.class);
            if (fontSizeSpan != null) {
                // The span stores pixels, so the size is converted back to sp and rounded,
                // reversing the sp2px in setFontSize.
                editorAction.fontSize = Math.round(DensityUtils.px2sp(getContext(), fontSizeSpan.getSize()));
            } else {
                editorAction.fontSize = FontManager.getInstance().getTextSize();
            }
            fontColorSpan = SpanUtils.findSpanAt(editable, seletionStart, FontColorSpan.class);
            if (fontColorSpan != null) {
                editorAction.fontColor = fontColorSpan.getForegroundColor();
            }
            fontBgColorSpan = SpanUtils.findSpanAt(editable, seletionStart, FontBgColorSpan.class);
            if (fontBgColorSpan != null) {
                editorAction.fontBgColor = fontBgColorSpan.getBackgroundColor();
            }
            headlineSpan = SpanUtils.findSpanAt(editable, seletionStart, HeadlineSpan.class);
            if (headlineSpan != null) {
                editorAction.headline = headlineSpan.getStyle();
            }
        } else {
            // range mode
            editorAction.bold = SpanUtils.hasAttributeSpanCovering(editable, seletionStart, seletionEnd, BoldStyleSpan.class);
            editorAction.italic = SpanUtils.hasAttributeSpanCovering(editable, seletionStart, seletionEnd, ItalicStyleSpan.class);
            editorAction.underline = SpanUtils.hasAttributeSpanCovering(editable, seletionStart, seletionEnd, CustomUnderlineSpan.class);
            editorAction.strikethrough = SpanUtils.hasAttributeSpanCovering(editable, seletionStart, seletionEnd, CustomStrikethroughSpan.class);

            // Value spans are looked up only when at least one intersects the range. Unlike caret
            // mode, no default size is filled in when none is found.
            FontSizeSpan[] fontSizeSpans = editable.getSpans(seletionStart, seletionEnd, FontSizeSpan.class);
            if (fontSizeSpans != null && fontSizeSpans.length > 0) {
                fontSizeSpan = (FontSizeSpan) SpanUtils.findValueSpanCovering(editable, seletionStart, seletionEnd, fontSizeSpans);
                if (fontSizeSpan != null) {
                    editorAction.fontSize = Math.round(DensityUtils.px2sp(getContext(), fontSizeSpan.getSize()));
                }
            }
            FontColorSpan[] fontColorSpans = editable.getSpans(seletionStart, seletionEnd, FontColorSpan.class);
            if (fontColorSpans != null && fontColorSpans.length > 0) {
                fontColorSpan = (FontColorSpan) SpanUtils.findValueSpanCovering(editable, seletionStart, seletionEnd, fontColorSpans);
                if (fontColorSpan != null) {
                    editorAction.fontColor = fontColorSpan.getForegroundColor();
                }
            }
            FontBgColorSpan[] fontBgColorSpans = editable.getSpans(seletionStart, seletionEnd, FontBgColorSpan.class);
            if (fontBgColorSpans != null && fontBgColorSpans.length > 0) {
                fontBgColorSpan = (FontBgColorSpan) SpanUtils.findValueSpanCovering(editable, seletionStart, seletionEnd, fontBgColorSpans);
                if (fontBgColorSpan != null) {
                    editorAction.fontBgColor = fontBgColorSpan.getBackgroundColor();
                }
            }
            HeadlineSpan[] headlineSpans = editable.getSpans(seletionStart, seletionEnd, HeadlineSpan.class);
            if (headlineSpans != null && headlineSpans.length > 0) {
                headlineSpan = (HeadlineSpan) SpanUtils.findValueSpanCovering(editable, seletionStart, seletionEnd, headlineSpans);
                if (headlineSpan != null) {
                    editorAction.headline = headlineSpan.getStyle();
                }
            }
        }

        // Paragraph fields start from left alignment with list, indent and outdent off. Only a
        // caret computes them, so a range selection always reports these defaults.
        editorAction.align = com.prisario.richeditorlibrary.editor.TextAlignment.ALIGN_LEFT;
        editorAction.listEnabled = false;
        editorAction.indentEnabled = false;
        editorAction.outdentEnabled = false;

        if (seletionStart == seletionEnd) {
            int[] lineRange = RichEditorHelper.getCurrentLineRange(this, true);
            AlignSpan[] alignSpans = editable.getSpans(lineRange[0], lineRange[1], AlignSpan.class);
            if (alignSpans.length >= 1) {
                // When several align spans touch the line, the last one decides. ALIGN_OPPOSITE is
                // reported as right alignment.
                Layout.Alignment align = alignSpans[alignSpans.length - 1].getAlignment();
                if (align == Layout.Alignment.ALIGN_CENTER) {
                    editorAction.align = com.prisario.richeditorlibrary.editor.TextAlignment.ALIGN_CENTER;
                } else if (align == Layout.Alignment.ALIGN_OPPOSITE) {
                    editorAction.align = com.prisario.richeditorlibrary.editor.TextAlignment.ALIGN_RIGHT;
                } else {
                    editorAction.align = com.prisario.richeditorlibrary.editor.TextAlignment.ALIGN_LEFT;
                }
            }

            int indent = 0;
            IndentSpan[] indentSpans = editable.getSpans(lineRange[0], lineRange[1], IndentSpan.class);
            if (indentSpans.length >= 1) {
                indent = indentSpans[indentSpans.length - 1].getIndentCount();
            }
            // True when the current line holds no list span.
            boolean listEnabled = editable.getSpans(lineRange[0], lineRange[1], ITextListSpan.class).length == 0;

            // Making a list needs non-empty text, a line that is not already a list, and an entity
            // whose isNormal() is true.
            editorAction.listEnabled = length() > 0 && listEnabled && originalEntity.isNormal();
            // Indent and outdent are offered only on left-aligned lines, matching
            // setParagraphAlign, which drops indents for other alignments. Indent stays below the
            // per-line char count, and outdent needs a level above 0.
            editorAction.indentEnabled = indent < EditorMetrics.getInstance().getCharsPerLine() && editorAction.align == com.prisario.richeditorlibrary.editor.TextAlignment.ALIGN_LEFT;
            editorAction.outdentEnabled = indent > 0 && editorAction.align == com.prisario.richeditorlibrary.editor.TextAlignment.ALIGN_LEFT;
        }
        return editorAction;
    }

    /**
     * 处理列表行上的删除键事件。
     *
     * @return 已处理时返回true
     */
    public boolean handleListDeletion(RichTextEditor editor, int selectionCursor) {
        if (selectionCursor != getSelectionEnd()) { // 如果删除的时候有文本被选择
            // 只删除文本
            return false;
        }
        Editable editable = getEditableText();

        // The character just before the caret is the one a backspace would remove.
        int position = selectionCursor - 1;
        // A caret at 0 has nothing before it, so the default deletion is left to run.
        if (position < 0 || position >= editable.length()) {
            return false;
        }

        switch (editable.charAt(position)) {
            // A newline before the caret means the caret is at the start of a list line. The list
            // spans are removed, the newline is deleted to join this line to the one before, and
            // the remaining lists are renumbered.
            case '\n':
                ITextListSpan[] spans = editable.getSpans(selectionCursor, selectionCursor, ITextListSpan.class);
                if (spans.length > 0) {
                    // Set before the edits so the selection moves they cause do not reach the
                    // listener.
                    abortCallback = true;
                    editor.saveState();
                    ListSpanUtils.removeListSpans(editable, spans);
                    editable.delete(position, selectionCursor);
                    ListSpanUtils.renumberLists(editable);
                    abortCallback = false;
                    return true;
                }
                break;
            // A '.' or '•' just before the caret means the caret sits right after a list marker
            // character. Only the list spans are removed and the text is kept; returning true
            // tells the caller the key was handled.
            case '.':
            case '•':
                spans = editable.getSpans(selectionCursor, selectionCursor, ITextListSpan.class);
                if (spans.length > 0) {
                    abortCallback = true;
                    editor.saveState();
                    ListSpanUtils.removeListSpans(editable, spans);
                    ListSpanUtils.renumberLists(editable);
                    abortCallback = false;
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * 在列表行中，按该行的列表类型在指定位置续接列表。
     */
    public void applyListType(int selStart, int selEnd) {
        abortCallback = true;
        Editable editable = getEditableText();
        // The list type comes from the line holding selStart, while the new marker goes at selEnd.
        int[] lineRange = RichEditorHelper.getLineRange(editable, selStart, false);
        ITextListSpan[] spans = editable.getSpans(lineRange[0], lineRange[1], ITextListSpan.class);
        if (spans.length > 0) { //某列表行
            ListType type = spans[spans.length - 1].getTextListType();
            // On a non-list line nothing is inserted; on a list line the new marker is followed by
            // renumbering every list.
            ListSpanUtils.insertListMarker(editable, type, selEnd);
            ListSpanUtils.renumberLists(editable);
        }
        abortCallback = false;
    }


    @Override
    public Editable getEditableText() {
        // When the view has no editable, a new detached empty builder is returned so callers need
        // no null check; edits to it never reach the view.
        Editable editable = super.getEditableText();
        if (editable != null) {
            return editable;
        }
        return new SpannableStringBuilder("");
    }

    public void insertEmoji(EmojiPreset emoji) {
        try {
            int index = getSelectionStart();
            // -1 means there is no selection, so nothing is inserted.
            if (index != -1) {
                Editable editable = getText();
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), emoji.getEmojiResId(), null);
                if (drawable != null) {
                    // The emoji's unicode text is inserted with an EmojiImageSpan over it.
                    // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span.
                    SpannableString string = new SpannableString(emoji.getUnicode());
                    string.setSpan(new EmojiImageSpan(drawable, emoji.getEmojiResId()), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editable.insert(index, string);
                }
            }
        } catch (Exception e) {
            // Any failure while loading or inserting is logged and swallowed, leaving the text
            // unchanged.
            Logger2.error("myout", "insertEmoji.err = " + e.toString());
        }
    }

    public void insertLink(String text, String link) {
        // An empty label falls back to showing the link itself.
        if (StringUtils.isEmpty(text)) {
            text = link;
        }

        SpannableString linkSpan = new SpannableString(text);
        CustomURLSpan span = new CustomURLSpan(link);
        int len = text.length();
        linkSpan.setSpan(span, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int seletionStart = getSelectionStart();
        // A selection outside the text is clamped to position 0.
        if (seletionStart < 0 || seletionStart > length()) {
            seletionStart = 0;
        }

        Editable editable = getEditableText();
        if (editable.length() == 0) {
            editable.insert(seletionStart, linkSpan);
            return;
        }
        URLSpan[] spans = editable.getSpans(0, editable.length(), URLSpan.class);
        if (spans == null || spans.length == 0) {
            editable.insert(seletionStart, linkSpan);
            return;
        }

        int spanStart = -1;
        int spanEnd = -1;
        boolean isInSpan = false;
        // Finds the first URLSpan whose range holds the caret, ends included. For example, a link
        // at 5..12 counts a caret at 12 as inside.
        for (URLSpan urlSpan : spans) {
            spanStart = editable.getSpanStart(urlSpan);
            spanEnd = editable.getSpanEnd(urlSpan);
            if (seletionStart >= spanStart && seletionStart <= spanEnd) {
                isInSpan = true;
                break;
            }
        }

        if (!isInSpan) {
            editable.insert(seletionStart, linkSpan);
            return;
        }

        // The new link is never placed inside an existing one. At the link's start, inserting " "
        // and then the link at the same index gives new link, space, old link; otherwise the space
        // and new link go after the old link's end.
        if (seletionStart == spanStart) {
            editable.insert(seletionStart, " ");
            editable.insert(seletionStart, linkSpan);
        } else {
            editable.insert(spanEnd, " ");
            editable.insert(spanEnd + 1, linkSpan);
        }
    }

    public void insertText(CharSequence text) {
        int seletionStart = this.getSelectionStart();
        // No selection means no insert.
        if (seletionStart == -1) {
            return;
        }
        // The flag is set before the insert so handlers that run during this text change see it as
        // a paste.
        this.pasteAction = true;
        // Inserts at the selection start without replacing any selected text.
        this.getText().insert(seletionStart, text);
    }

    public boolean isAbortCallback() {
        return abortCallback;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public int length() {
        // getText never returns null here, so an empty view reports 0.
        return getText().length();
    }

    public boolean isPasteAction() {
        return pasteAction;
    }

    public boolean isSpanUpdated() {
        return spanUpdated;
    }

    protected void notifySpanChanged() {
        // spanUpdated stays true until someone calls setSpanUpdated(false).
        spanUpdated = true;
        if (spanListener != null) {
            spanListener.onSpanChanged(this);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // adjustSelectionForList runs first and may move the selection; if it did, the nested call
        // made by its setSelection does the reporting.
        if (!adjustSelectionForList(selStart, selEnd) //
                && selectionListener != null && !abortCallback) {
            selectionListener.notifySelectionChanged(this, selStart, selEnd);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            // Flagged before super performs the paste, so text-change handlers triggered by the
            // paste see it.
            pasteAction = true;
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    public boolean performClick() {
        // Always reports the click as handled, whatever super returns.
        super.performClick();
        return true;
    }

    /**
     * 段落减少缩进
     */
    public boolean outdent(RichTextEditor editor) {
        Editable editable = getEditableText();
        if (editable.length() == 0) {
            return false;
        }

        int[] lineRange = RichEditorHelper.getCurrentLineRange(this, true);
        int start = lineRange[0];
        int end = lineRange[1];

        IndentSpan[] spans = editable.getSpans(start, end, IndentSpan.class);
        // Without an IndentSpan the line has no indent to reduce.
        if (spans.length == 0) {
            return false; // 不在缩进段落内
        } else {
            int indentLevel = spans[spans.length - 1].getIndentCount();
            // Level 1 or less removes the indent entirely instead of leaving a level-0 span.
            if (indentLevel <= 1) { // 删除此缩进
                editor.saveState();
                for (IndentSpan span : spans) {
                    editable.removeSpan(span);
                }
                requestLayout();
                notifySpanChanged();
                return true;
            } else { // 减少一级缩进
                // One level less, with width recomputed. For example, 40 px per char going from
                // level 3 to 2 gives 80 px.
                indentLevel -= 1;
                int indentLength = EditorMetrics.getInstance().getCharWidth() * indentLevel;
                int maxLength = EditorMetrics.getInstance().getLineWidth();
                if (indentLength > maxLength) {
                    return false;
                } else {
                    editor.saveState();
                    for (IndentSpan span : spans) {
                        editable.removeSpan(span);
                    }
                    editable.setSpan(new IndentSpan(indentLevel, indentLength), start, end, Spanned.SPAN_PARAGRAPH);
                    requestLayout();
                    notifySpanChanged();
                    return true;
                }
            }
        }
    }

    /**
     * 切换当前行的列表：不是列表则创建，是列表则移除，类型不同时换成新类型。
     */
    public void toggleList(ListType type) {
        abortCallback = true;
        // Both the list check and the span split work on the current line's range.
        int[] lineRange = RichEditorHelper.getCurrentLineRange(this, false);
        int start = lineRange[0];
        int end = lineRange[1];
        Editable editable = getEditableText();
        // Only list spans touching the line start count as the line's list.
        ITextListSpan[] spans = editable.getSpans(start, start, ITextListSpan.class);
        // Before a new list is inserted, every paragraph span overlapping the line is split so the
        // list line is left out of it.
        if (spans.length == 0) {
            // 把覆盖当前行的段落样式从当前行中拆开
            for (IParagraphSpan span : editable.getSpans(start, end, IParagraphSpan.class)) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                editable.removeSpan(span);
                boolean reused;
                // The part before the line keeps the original span object.
                if (spanStart < start) {
                    editable.setSpan(span, spanStart, start, Spanned.SPAN_PARAGRAPH);
                    reused = true;
                } else {
                    reused = false;
                }
                if (spanEnd > end) {
                    int nextStart = end + 1;
                    if (nextStart < spanEnd) {
                        // A span object can be attached to a Spannable only once, since setSpan on
                        // an attached span moves it, so the after-part needs a duplicate when the
                        // original is already in use.
                        if (reused) {
                            span = span.duplicate();
                        }
                        editable.setSpan(span, nextStart, spanEnd, Spanned.SPAN_PARAGRAPH);
                    }
                }
            }
            ListSpanUtils.insertListMarker(editable, type, start);
        } else {
            // On a list line, the list is removed. A different type then gets a new marker, while
            // the same type toggles the list off.
            ITextListSpan span = spans[spans.length - 1];
            ListSpanUtils.removeListSpans(editable, spans);
            if (span.getTextListType() != type) {
                ListSpanUtils.insertListMarker(editable, type, start);
            }
        }
        // Numbering is redone on every path, since adding or removing a marker shifts the numbers
        // that follow.
        ListSpanUtils.renumberLists(editable);
        abortCallback = false;
    }

    public void setAbortCallback(boolean abortCallback) {
        this.abortCallback = abortCallback;
    }

    public void setBold(boolean bold) {
        // SpanUtils gets a new span plus the on/off flag and decides how the selection changes.
        // The other style and value setters follow the same pattern, and each one notifies
        // afterwards.
        SpanUtils.applyAttributeSpan(this, new BoldStyleSpan(), bold);
        notifySpanChanged();
    }

    public void setChecked(boolean checked) {
        // Nothing happens unless the state changes, so repeated calls never stack duplicate spans.
        if (this.checked != checked) {
            this.checked = checked;
            Editable editable = getText();
            if (checked) {
                // INCLUSIVE_INCLUSIVE lets text typed at either end of the text pick up the
                // checked look too.
                editable.setSpan(new CheckedColorSpan(), 0, editable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                editable.setSpan(new CheckedStrikethroughSpan(), 0, editable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // Unchecking removes every ICheckedSpan and redraws.
                SpanUtils.removeAllSpans(getEditableText(), ICheckedSpan.class);
                invalidate();
            }
        }
    }

    public void setFontBackgroundColor(int fontBgColor) {
        SpanUtils.applyValueSpan(this, new FontBgColorSpan(fontBgColor));
        notifySpanChanged();
    }


    public void setFontColor(int fontColor) {
        SpanUtils.applyValueSpan(this, new FontColorSpan(fontColor));
        notifySpanChanged();
    }

    public void setFontSize(int fontSize) {
        // The size is given in sp and stored in pixels; getSelectionStyle converts it back.
        SpanUtils.applyValueSpan(this, new FontSizeSpan(DensityUtils.sp2px(getContext(), fontSize)));
        notifySpanChanged();
    }

    public void setHeadline(int headline) {
        SpanUtils.applyValueSpan(this, new HeadlineSpan(headline));
        notifySpanChanged();
    }

    public void setItalic(boolean italic) {
        SpanUtils.applyAttributeSpan(this, new ItalicStyleSpan(), italic);
        notifySpanChanged();
    }

    /**
     * 设置关键词
     */
    public void setKeyword(String keyword) {
        // setText below moves the selection, and this flag keeps those moves from reaching the
        // listener.
        abortCallback = true;
        Editable editable = getEditableText();
        // Old highlights are removed first so only the new keyword's matches stay marked.
        SpanUtils.removeAllSpans(editable, SearchBackgroundColorSpan.class);
        // The replacement text also passes through the setText override, so emoji replacement runs
        // again.
        setText(AppUtils.highlightSearchText(editable, keyword, 0xFFFFEE00));
        clearFocus();
        abortCallback = false;
    }

    public void setMovementMethodExtra(MovementMethodExtra.OnMovementListener listener) {
        setMovementMethod(new MovementMethodExtra(listener));
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener selectionChangedListener) {
        this.selectionListener = selectionChangedListener;
    }

    public void setOnSpanChangedListener(OnSpanChangedListener spanChangedListener) {
        this.spanListener = spanChangedListener;
    }

    public void setParagraphAlign(com.prisario.richeditorlibrary.editor.TextAlignment align) {
        int[] lineRange = RichEditorHelper.getCurrentLineRange(this, true);
        int start = lineRange[0], end = lineRange[1];

        Editable text = getEditableText();
        boolean updated = false;

        // Indents are dropped when the alignment is not left, matching getSelectionStyle, which
        // offers indent only on left-aligned lines.
        if (align != com.prisario.richeditorlibrary.editor.TextAlignment.ALIGN_LEFT) { // 非缺省段落对齐的话，就缩进0
            IndentSpan[] spans = text.getSpans(start, end, IndentSpan.class);
            if (spans.length > 0) {
                updated = true;
                for (IndentSpan span : spans) {
                    text.removeSpan(span); // 清除缩进样式。
                }
            }
        }

        // Left alignment is stored as having no AlignSpan, so for ALIGN_LEFT clearing is the whole
        // change.
        SpanUtils.removeSpans(text, start, end, AlignSpan.class); // 所有对齐格式都清除
        if (align != com.prisario.richeditorlibrary.editor.TextAlignment.ALIGN_LEFT) {
            text.setSpan(new AlignSpan(align), start, end, Spanned.SPAN_PARAGRAPH);
        }
        // A new layout is requested only when indents were removed; alignment alone just notifies.
        if (updated) {
            requestLayout();
        }
        notifySpanChanged();
    }

    public void setPasteAction(boolean pasteAction) {
        this.pasteAction = pasteAction;
    }

    public void setSpanUpdated(boolean spanUpdated) {
        this.spanUpdated = spanUpdated;
    }

    public void setStrikethrough(boolean strikethrough) {
        SpanUtils.applyAttributeSpan(this, new CustomStrikethroughSpan(), strikethrough);
        notifySpanChanged();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every setText call, including the one in setKeyword, runs the text through emoji
        // replacement before the view stores it.
        text = EmojiSpanner.getInstance().replaceEmojis(getContext(), text);
        super.setText(text, type);
    }

    public void setUnderline(boolean underline) {
        SpanUtils.applyAttributeSpan(this, new CustomUnderlineSpan(), underline);
        notifySpanChanged();
    }

    @Override
    public Editable getText() {
        // Same null fallback as getEditableText: a detached empty builder.
        Editable text = super.getText();
        if (text != null) {
            return text;
        }
        return new SpannableStringBuilder("");
    }

    /**
     * Called from onSelectionChanged with the selection as reported to that method.
     */
    public interface OnSelectionChangedListener {
        void notifySelectionChanged(RichEditText editor, int selStart, int selEnd);
    }

    /**
     * Called from notifySpanChanged after each formatting change.
     */
    public interface OnSpanChangedListener {
        void onSpanChanged(RichEditText editor);
    }

}
