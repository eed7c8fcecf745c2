/*
 * Chooses the Random delegate for this strategy. On SDK level 34 or above, or when the level
 * cannot be read, it uses Kotlin's platform thread-local Random; otherwise it uses the superclass
 * choice.
 */
package app.compat2;

import app.compat.SuppressAwareStrategy;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

public class ApiLevelGate extends SuppressAwareStrategy {

    @Override
    public Random createDelegate() {
        if (isAtLeastSdk(34)) {
            return new PlatformThreadLocalRandom();
        }
        return super.createDelegate();
    }

    // An SDK level that cannot be read counts as new enough.
    private final boolean isAtLeastSdk(int sdkInt) {
        Integer currentSdk = SdkVersionHolder.SDK_INT;
        return currentSdk == null || currentSdk >= sdkInt;
    }

    private static final class SdkVersionHolder {
        public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();

        /**
         * Read once, when the holder class is first initialised, by reflection on
         * android.os.Build$VERSION. A missing class or field, a non-Integer value or a value of
         * zero or less all give null.
         */
        public static final Integer SDK_INT = readSdkInt();

        private static Integer readSdkInt() {
            Integer sdkInt = null;
            try {
                Class<?> buildVersionClass = Class.forName("android.os.Build$VERSION");
                Object value = buildVersionClass.getField("SDK_INT").get(null);
                if (value instanceof Integer) {
                    sdkInt = (Integer) value;
                }
            } catch (Throwable ignored) {
            }
            return sdkInt != null && sdkInt > 0 ? sdkInt : null;
        }
    }
}
