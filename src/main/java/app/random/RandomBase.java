/*
 * An abstract int source whose Companion forwards each nextInt to a default instance. That
 * instance is fetched once from PlatformSupport when the class loads.
 */
package app.random;

import java.io.Serializable;

import util.internal.PlatformSupport;

import app.checks.ConstructorMarker;

/**
 * 随机数基础类
 */

public abstract class RandomBase {

    public abstract int nextInt();

    private static final RandomBase DEFAULT_INSTANCE = PlatformSupport.instance.defaultRandom();

    public final static DefaultRandom Companion = new DefaultRandom(null);

    public static final class DefaultRandom extends RandomBase implements Serializable {
        private DefaultRandom() {
        }

        /**
         * The marker argument is ignored. It exists only so that Companion can be built with null
         * through the private constructor.
         */
        public DefaultRandom(ConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public int nextInt() {
            return RandomBase.getDefault().nextInt();
        }

    }

    public static final RandomBase getDefault() {
        return DEFAULT_INSTANCE;
    }

}
