// Stands in for the maker's in-house analytics SDK, not served here: records nothing.
package analytics;

public class Analytics {
    public static void init() {
    }
}
