/*
 * Public final class that exposes the static toList of the package-private SequenceListKt outside
 * this package.
 */
package app.sequence;

public final class SequenceHolder extends SequenceListKt {
}
