/*
 * Mutable wrapper that carries one public int count.
 */
package app.events;

public class CountHolder {
    public CountHolder(int count) {
        this.count = count;
    }

    public int count;
}
