/*
 * Mutable wrapper that carries a single public int value.
 */
package app.events;

public class IntHolder {
    public IntHolder(int value) {
        this.value = value;
    }

    public int value;
}
