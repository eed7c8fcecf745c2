/*
 * Adds a suppressed exception to a Throwable by calling Throwable.addSuppressed through
 * reflection, with the method looked up once in a nested class's static initializer. If that
 * lookup found nothing, addSuppressed does nothing. Any failure, including argument checks and
 * invocation errors, is rethrown without being declared as checked. createDelegate returns a new
 * FallbackThreadLocalRandom.
 */
package util.internal;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

public class ThrowableHelper {

    public Random createDelegate() {
        return new FallbackThreadLocalRandom();
    }

    public void addSuppressed(final Throwable cause, final Throwable exception) {
        try {
            // A null argument throws from these checks and is rethrown by the catch below.
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            Method method = ThrowableMethods.addSuppressedMethod;
            if (method != null) {
                // Errors inside the call arrive wrapped in InvocationTargetException and are
                // rethrown in that wrapper, not unwrapped.
                method.invoke(cause, exception);
            }
        } catch (Throwable th3) {
            throw rethrow(th3);
        }
    }

    // Rethrows any throwable without declaring it as checked
    @SuppressWarnings("unchecked")
    private static final <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // The cast to T is erased at run time, so the original throwable escapes unchanged; no
        // RuntimeException is ever returned, and the return type only lets callers write throw
        // rethrow(...).
        throw (T) th;
    }

    private static final class ThrowableMethods {

        public static final ThrowableMethods instance = new ThrowableMethods();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            Method method;
            Object obj;
            int i = 0;
            // getMethods lists public methods including inherited ones, in no guaranteed order;
            // both scans walk this same array.
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNull(methods);
            int length = methods.length;
            while (true) {
                if (i >= length) {
                    method = null;
                    break;
                }
                method = methods[i];
                if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                    // Takes the first addSuppressed overload whose single parameter
                    // equals Throwable.class. If there is none, the method stays null.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        break;
                    }
                }
                i++;
            }

            addSuppressedMethod = method;
            int length2 = methods.length;
            int i2 = 0;
            obj = null;
            while (true) {
                if (i2 >= length2) {
                    break;
                }
                Method method2 = methods[i2];
                // Unlike the first scan, this takes the first method named getSuppressed without
                // checking its parameters.
                if (Intrinsics.areEqual(method2.getName(), "getSuppressed")) {
                    obj = method2;

                    break;
                }
                i2++;
            }
            getSuppressedMethod = (Method) obj;
        }
    }
}
