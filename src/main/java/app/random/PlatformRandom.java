/*
 * Supplies Kotlin's random API with the java.util.Random held in RandomHolder, fetched again on
 * every call. checkNotNullExpressionValue throws if the holder yields null.
 */
package app.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class PlatformRandom extends AbstractPlatformRandom {

    private final RandomHolder threadLocalRandom = new RandomHolder();

    @Override
    public Random getImpl() {
        Object value= this.threadLocalRandom.get();
        Intrinsics.checkNotNullExpressionValue(value, "get(...)");
        return ((Random) value);
    }
}
