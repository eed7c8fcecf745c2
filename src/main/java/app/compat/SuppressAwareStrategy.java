/*
 * Attaches a suppressed exception with Throwable.addSuppressed when the platform level allows it,
 * and otherwise falls back to the parent ThrowableHelper implementation.
 */
package app.compat;

import kotlin.jvm.internal.Intrinsics;

import util.internal.ThrowableHelper;

public class SuppressAwareStrategy extends ThrowableHelper {
    private static final class SdkIntHolder {

        public static final SdkIntHolder INSTANCE = new SdkIntHolder();

        // null if not running on Android or the value is not positive
        public static final Integer sdkInt;

        static {
            // Reflection keeps the class loadable where android.os.Build is absent. Any thrown
            // error, such as a missing class or field, is caught.
            Integer value;
            try {
                Class<?> buildVersion = Class.forName("android.os.Build$VERSION");
                Object field = buildVersion.getField("SDK_INT").get(null);
                value = field instanceof Integer ? (Integer) field : null;
            } catch (Throwable e) {
                value = null;
            }
            sdkInt = value != null && value > 0 ? value : null;
        }
    }

    /**
     * A null level counts as new enough, so off Android the JDK method is always used.
     */
    private boolean isAtLeastSdk(int sdk) {
        Integer sdkInt = SdkIntHolder.sdkInt;
        return sdkInt == null || sdkInt >= sdk;
    }

    @Override
    public void addSuppressed(Throwable thisRef, Throwable exception) {
        Intrinsics.checkNotNullParameter(thisRef, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (isAtLeastSdk(19)) {
            thisRef.addSuppressed(exception);
        } else {
            super.addSuppressed(thisRef, exception);
        }
    }
}
