/*
 * Starts a coroutine by resuming its intercepted continuation with the unit result, so the body
 * runs through the dispatcher rather than inline on the caller. Both entry points share one
 * failure path. If interception, creation or the resume throws, the completion is resumed with a
 * failure result and the same throwable is rethrown to the caller. The overload that takes an int
 * mask fills in a null cancellation handler before it delegates to the four-argument form.
 */
package app.coroutine;

import app.coroutine.internal.CoroutineDispatch;

import app.kotlin.FailureKt;
import app.kotlin.Result;
import app.kotlin.UnitResult;

import app.callback.SuspendFunction2;
import app.callback.UnaryFunction;
import app.kotlin.coroutine.Continuation;
import app.kotlin.intrinsics.CoroutineIntrinsics;

public final class CoroutineStartKt
{
    // Resumes the completion with the failure, then rethrows the exception
    private static final void resumeWithException(Continuation<?> completion, Throwable exception)
    {
        Result.Companion companion = Result.Companion;
        // The completion sees the failure first, and only then does the throwable leave this
        // method, so both the caller and the completion learn of it.
        Object failure = Result.wrap(FailureKt.createFailure(exception));
        completion.resumeWith(failure);
        throw sneakyThrow(exception);
    }

    public static final void startCoroutine(Continuation<? super UnitResult> startCoroutine, Continuation<?> completion)
    {
        try
        {
            Continuation intercepted = CoroutineIntrinsics.intercepted(startCoroutine);
            Result.Companion companion = Result.Companion;
            Object result = Result.wrap(UnitResult.INSTANCE);
            // The trailing 2 and the nulls are passed as given to resumeCancellableWithDefaults,
            // and no cancellation handler is supplied here.
            CoroutineDispatch.resumeCancellableWithDefaults(intercepted, result, null, 2, null);
        }
        catch (Throwable exception)
        {
            resumeWithException(completion, exception);
        }
    }

    public static final <R, T> void startCoroutineCancellable(SuspendFunction2<? super R, ? super Continuation<? super T>, ? extends Object> startCoroutineCancellable, R receiver, Continuation<? super T> completion, UnaryFunction<? super Throwable, UnitResult> onCancellation)
    {
        try
        {
            // The suspend function is first bound to its receiver and completion as an
            // unintercepted continuation, then wrapped by the context's interceptor, so its first
            // resume goes through dispatch.
            Continuation intercepted = CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createUnintercepted(startCoroutineCancellable, receiver, completion));
            Result.Companion companion = Result.Companion;
            Object result = Result.wrap(UnitResult.INSTANCE);
            CoroutineDispatch.resumeCancellableWith(intercepted, result, onCancellation);
        }
        catch (Throwable exception)
        {
            resumeWithException(completion, exception);
        }
    }

    public static void startCoroutineCancellable(SuspendFunction2 suspendFunction2, Object object, Continuation continuation, UnaryFunction unaryFunction, int n, Object object2)
    {
        // Bit 4 of n selects the default for the handler: n = 4 gives 4 & 4 = 4, so null is
        // passed, while n = 0 keeps the handler given.
        if ((n & 4) != 0)
        {
            unaryFunction = null;
        }
        startCoroutineCancellable(suspendFunction2, object, continuation, unaryFunction);
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E
    {
        throw (E) throwable;
    }
}
