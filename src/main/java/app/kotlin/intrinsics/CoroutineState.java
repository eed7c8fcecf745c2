package app.kotlin.intrinsics;

public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;


    /**
     * Built once from values(), so it covers every constant in declaration order.
     */
    private static final q9.a_2 stateMap = q9.b_2.a(values());
}
