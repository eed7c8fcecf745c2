/*
 * Mutable pair of long bounds, start and end, stored as given.
 */
package app.events;

public class LongRange {

    public LongRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long start;
    public long end;
}
