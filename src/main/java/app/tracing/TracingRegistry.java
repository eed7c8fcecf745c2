/*
 * Creates a tracing registry whose default implementation builds one SpanNameRegistry when it is
 * constructed and returns that same instance from every getRegistry call.
 */
package app.tracing;

public abstract class TracingRegistry {
  public static TracingRegistry create() {
    return new DefaultTracingRegistry();
  }

  public abstract SpanNameRegistry getRegistry();

  private static final class DefaultTracingRegistry
      extends TracingRegistry
      {
    private final SpanNameRegistry registry = SpanNameRegistry.create();

    @Override
    public SpanNameRegistry getRegistry() {
      return registry;
    }
  }
}
