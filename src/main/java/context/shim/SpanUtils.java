/*
 * Stores and reads the current Span in a gRPC Context under a single key created at class load.
 * getSpan substitutes BlankSpan when no span is set, and withSpan returns a derived context
 * without changing the original. Both methods reject a null context through checkNotNull.
 */
package context.shim;

import io.grpc.Context;
import io.opencensus.internal.Utils;
import io.opencensus.trace.BlankSpan;
import io.opencensus.trace.Span;

@Deprecated
public final class SpanUtils {
    /**
     * gRPC context keys match by instance, not by the name string, so only this key reads values
     * stored with it.
     */
    private static final Context.Key<Span> spanKey = Context.key("opencensus-trace-span-key");

    public static Span getSpan(Context context) {
        Span span = spanKey.get(Utils.checkNotNull(context, "context"));
        // A missing span yields the BlankSpan default, so callers never receive null.
        return span == null ? BlankSpan.INSTANCE : span;
    }

    public static Context withSpan(Context context, Span span) {
        return Utils.checkNotNull(context, "context").withValue(spanKey, span);
    }
}
