/*
 * Records span names in a registry that is created through the package-private create factory,
 * which returns the private implementation below. SpanSampleCounts.of builds immutable snapshots
 * of latency and error counts. The implementation keeps names in a set, so a repeated name is
 * stored once, and it locks the set for each add.
 */
package app.tracing;

import app.tracing.util.Preconditions2;

import app.tracing.model.SpanKind;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class SpanNameRegistry
{
  protected SpanNameRegistry()
  {
  }

  static SpanNameRegistry create()
  {
    return new SpanNameRegistryImpl();
  }

  @Deprecated
  public abstract void addSpanNames(Collection<String> spanNames);

  public abstract static class SpanSampleCounts
  {
    SpanSampleCounts()
    {
    }

    public static SpanSampleCounts of(Map<Object, Integer> numbersOfLatencySampledSpans, Map<SpanKind.ErrorCode, Integer> numbersOfErrorSampledSpans)
    {
      // Both maps are null-checked, copied into new HashMaps and wrapped as unmodifiable, so later
      // changes to the caller's maps do not show through.
      return new app.tracing.DefaultSpanSampleCounts(Collections.unmodifiableMap(new HashMap<>(Preconditions2.checkNotNull(numbersOfLatencySampledSpans, "numbersOfLatencySampledSpans"))), Collections.unmodifiableMap(new HashMap<>(Preconditions2.checkNotNull(numbersOfErrorSampledSpans, "numbersOfErrorSampledSpans"))));
    }

    public abstract Map<Object, Integer> getLatencyCounts();


    public abstract Map<SpanKind.ErrorCode, Integer> getErrorCounts();
  }


  private static final class SpanNameRegistryImpl
          extends SpanNameRegistry
  {


    private static final SpanSampleCounts EMPTY_COUNTS;

    private final Set<String> spanNames = new HashSet<>();

    SpanNameRegistryImpl() {}

    static
    {
      // One raw empty map serves both parameters, which differ only in key type.
      Map counts = Collections.emptyMap();
      EMPTY_COUNTS = SpanSampleCounts.of(counts, counts);
    }

    @Override
    public void addSpanNames(Collection<String> spanNames)
    {
      Preconditions2.checkNotNull(spanNames, "spanNames");
      // Locks on the set itself, so any other code that touches spanNames needs the same lock.
      synchronized (this.spanNames) {
        this.spanNames.addAll(spanNames);
      }
    }

  }
}
