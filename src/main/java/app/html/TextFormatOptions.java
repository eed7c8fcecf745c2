/*
 * A plain mutable holder for a text range's start and end indexes and its style flags.
 */
package app.html;

public class TextFormatOptions {
    public int startIndex;
    public int endIndex;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strikethrough;
    public boolean subscript;
}
