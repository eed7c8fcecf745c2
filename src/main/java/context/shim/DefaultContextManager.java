package context.shim;

import app.context.b_2;
import f9.k_2;
import f9.l_2;
import f9.q_2;

public class DefaultContextManager implements l_2 {

    protected DefaultContextManager() {}

    /**
     * Assumes the context was produced by wrap in this manager; any other k_2 type throws
     * ClassCastException.
     */
    private static b_2 unwrap(k_2 context) {
        return ((ShimContext) context).getContext();
    }

    private static k_2 wrap(b_2 context) {
        return new ShimContext(context);
    }

    @Override
    public q_2 a(k_2 context) {
        return SpanUtils.getSpan(unwrap(context));
    }

    @Override
    public k_2 b(k_2 context, q_2 span) {
        return wrap(SpanUtils.withSpan(unwrap(context), span));
    }

    @Override
    public k_2 c() {
        // Builds a new ShimContext on every call, so results should not be compared by identity.
        return wrap(b_2.y());
    }
}
