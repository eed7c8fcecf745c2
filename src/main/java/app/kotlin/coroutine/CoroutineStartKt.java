/*
 * Creates a continuation from the suspend function, its receiver and the completion. The
 * continuation is passed through a second helper, and resumeWith is then called once on the result
 * to start it.
 */
package app.kotlin.coroutine;

import app.callback.p_2;

public final class CoroutineStartKt {

    public static final <R, T> void startCoroutine(p_2<? super R, ? super Continuation<? super T>, ? extends Object> suspendFunction, R receiver, Continuation<? super T> continuation) {
        x9.g_2.e(suspendFunction, "<this>");
        x9.g_2.e(continuation, "completion");
        Continuation intercepted = o9.b_2.b(o9.b_2.a(suspendFunction, receiver, continuation));
        l9.g_2.a_2 resultCompanion = l9.g_2.c;
        intercepted.resumeWith(l9.g_2.a(l9.k_2.a));
    }
}
