package com.prisario.richeditorlibrary.editor;

/**
 * The style state at the cursor or selection, built by RichEditText.getSelectionStyle and passed
 * to RichEditorCallback.onActionSelected to update the style panels. Colours of 0 and a font size
 * of 0 mean "none, use the default"; a headline of -1 means no title style.
 */
public class EditorAction {

    /**
     * The state before any text is focused.
     */
    public static final EditorAction DEFAULT = new EditorAction();
    /**
     * No text item has focus: the style bar is disabled.
     */
    public static final EditorAction NO_POSITION = new EditorAction();
    /**
     * The title item has focus: paragraph tools are disabled.
     */
    public static final EditorAction TITLE = new EditorAction();

    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strikethrough;
    /**
     * In sp.
     */
    public int fontSize;
    public int fontColor;
    public int fontBgColor;
    public int headline = -1;
    public TextAlignment align = TextAlignment.ALIGN_LEFT;
    /**
     * True when the line can take a list, an alignment or an indent: a non-empty plain text line
     * without a list marker.
     */
    public boolean listEnabled;
    public boolean indentEnabled;
    public boolean outdentEnabled;
}
