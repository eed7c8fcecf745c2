/*
 * Holds a removed span's start and end offsets; isNonEmpty is true only when start lies before
 * end.
 */
package com.kevin.richedittext.edit;

public class SpanRange {
    private int end;
    private int start;

    SpanRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getEnd() {
        return this.end;
    }

    public int getStart() {
        return this.start;
    }

    public boolean isNonEmpty() {
        return this.start < this.end;
    }
}
