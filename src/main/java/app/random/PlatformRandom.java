package app.random;

import java.util.Random;

import app.checks.NullChecks;

public final class PlatformRandom extends AbstractPlatformRandom {

    private final RandomHolder threadLocalRandom = new RandomHolder();

    @Override
    public Random getRandom() {
        Object value= this.threadLocalRandom.get();
        NullChecks.checkNotNull(value,"get(...)");
        // The cast assumes get() yields a Random. Any other type throws ClassCastException.
        return ((Random) value);
    }
}
