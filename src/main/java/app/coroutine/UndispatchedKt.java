/*
 * Runs a suspend function with a receiver immediately on the calling thread. The completion's
 * thread context is installed for the call and restored afterwards, even if the call throws. A
 * direct return value resumes the completion at once and a thrown exception resumes it with a
 * failure. The suspended marker leaves resumption to whatever the function suspended on.
 */
package app.coroutine;

import app.coroutine.internal.ThreadContextUtils;

import app.kotlin.FailureKt;
import app.kotlin.Result;

import app.kotlin.debug.DebugProbes;

import app.kotlin.jvm.TypeIntrinsics;

import app.callback.SuspendFunction2;
import app.kotlin.coroutine.Continuation;
import app.kotlin.coroutine.CoroutineContext;
import app.kotlin.intrinsics.CoroutineIntrinsics;

public final class UndispatchedKt
{
    public static final <R, T> void startUndispatched(SuspendFunction2<? super R, ? super Continuation<? super T>, ? extends Object> startUndispatched, R receiver, Continuation<? super T> completion)
    {
        // The debug probe's continuation is both passed to the function and resumed here, so
        // probes see every outcome.
        Continuation probeCompletion = DebugProbes.probeCoroutineCreated(completion);
        Object outcome;
        try
        {
            CoroutineContext context = completion.getContext();
            Object oldState = ThreadContextUtils.updateThreadContext(context, null);
            try
            {
                outcome = ((SuspendFunction2) TypeIntrinsics.checkFunctionArity(startUndispatched, 2)).invoke(receiver, probeCompletion);
            }
            finally
            {
                ThreadContextUtils.restoreThreadContext(context, oldState);
            }
        }
        catch (Throwable exception)
        {
            Result.Companion companion = Result.Companion;
            probeCompletion.resumeWith(Result.wrap(FailureKt.createFailure(exception)));
            return;
        }
        // When the function suspended, it resumes the completion itself later, and resuming here
        // as well would deliver two results.
        if (outcome != CoroutineIntrinsics.getSuspendedMarker())
        {
            probeCompletion.resumeWith(Result.wrap(outcome));
        }
    }
}
