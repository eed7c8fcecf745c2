package context.shim;

import app.context.b_2;
import f9.j_2;
import f9.q_2;

@Deprecated
public final class SpanUtils {
    private static final b_2.d_2<q_2> spanKey = b_2.U("opencensus-trace-span-key");

    public static q_2 getSpan(b_2 context) {
        q_2 span = spanKey.a(e9.b_2.b(context, "context"));
        // A missing span yields the j_2.e default, so callers never receive null.
        return span == null ? j_2.e : span;
    }

    public static b_2 withSpan(b_2 context, q_2 span) {
        return e9.b_2.b(context, "context").n0(spanKey, span);
    }
}
