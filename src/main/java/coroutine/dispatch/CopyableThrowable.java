/*
 * Lets a throwable type produce a copy of itself of the same type T, as the generic bound
 * requires.
 */
package coroutine.dispatch;

public interface CopyableThrowable<T extends Throwable & CopyableThrowable<T>> {
    T createCopy();
}
