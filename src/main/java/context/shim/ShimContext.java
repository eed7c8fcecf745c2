package context.shim;

import app.context.b_2;
import f9.k_2;

class ShimContext implements k_2 {

    private final b_2 context;

    public ShimContext(b_2 context) {
        this.context = context;
    }

    @Override
    public k_2 a() {
        return new ShimContext(context.e());
    }

    @Override
    public void b(k_2 other) {
        // Only ShimContext instances may be passed here; any other k_2 implementation throws
        // ClassCastException.
        ShimContext shimContext = (ShimContext) other;
        context.D(shimContext.context);
    }

    b_2 getContext() {
        return context;
    }
}
