package context.shim;

import io.grpc.Context;
import io.opencensus.trace.ContextHandle;

class ShimContext implements ContextHandle {

    private final Context context;

    public ShimContext(Context context) {
        this.context = context;
    }

    @Override
    public ContextHandle attach() {
        return new ShimContext(context.attach());
    }

    @Override
    public void detach(ContextHandle other) {
        // Only ShimContext instances may be passed here; any other ContextHandle implementation throws
        // ClassCastException.
        ShimContext shimContext = (ShimContext) other;
        context.detach(shimContext.context);
    }

    Context getContext() {
        return context;
    }
}
