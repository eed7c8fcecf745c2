/*
 * Declares a final subclass of v_2 with no members of its own.
 */
package m9;

public final class l_2 extends v_2 {
}
