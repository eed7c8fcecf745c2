/*
 * Implements the opencensus ContextManager on top of gRPC Context. Handles given out are
 * ShimContext wrappers, which are unwrapped to read or add a span through SpanUtils and then
 * wrapped again for the caller. withValue returns a new handle and leaves the one passed in
 * unchanged, because gRPC contexts are immutable.
 */
package context.shim;

import io.grpc.Context;
import io.opencensus.trace.ContextHandle;
import io.opencensus.trace.ContextManager;
import io.opencensus.trace.Span;

public class DefaultContextManager implements ContextManager {

    /**
     * Protected, so instances come from this package, as in ContextManager.loadManager, or from
     * subclasses.
     */
    protected DefaultContextManager() {}

    /**
     * Assumes the context was produced by wrap in this manager; any other ContextHandle type throws
     * ClassCastException.
     */
    private static Context unwrap(ContextHandle context) {
        return ((ShimContext) context).getContext();
    }

    private static ContextHandle wrap(Context context) {
        return new ShimContext(context);
    }

    @Override
    public Span getValue(ContextHandle context) {
        return SpanUtils.getSpan(unwrap(context));
    }

    @Override
    public ContextHandle withValue(ContextHandle context, Span span) {
        return wrap(SpanUtils.withSpan(unwrap(context), span));
    }

    @Override
    public ContextHandle currentContext() {
        // Each call allocates a fresh wrapper, so two handles for the same gRPC context are
        // distinct objects.
        return wrap(Context.current());
    }
}
