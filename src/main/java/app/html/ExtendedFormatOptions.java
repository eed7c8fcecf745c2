/*
 * Adds width and height limits to TextFormatOptions. The copy constructor takes the five style
 * flags and startIndex but not endIndex, which stays 0, as do maxWidth and maxHeight.
 */
package app.html;

/**
 * 字符格式化选项
 *
 */

public class ExtendedFormatOptions extends TextFormatOptions {
    public int maxWidth;
    public int maxHeight;

    public ExtendedFormatOptions(TextFormatOptions otherOptions) {
        this.bold = otherOptions.bold;
        this.italic = otherOptions.italic;
        this.strikethrough = otherOptions.strikethrough;
        this.underline = otherOptions.underline;
        this.startIndex = otherOptions.startIndex;
        this.subscript = otherOptions.subscript;
    }
}
