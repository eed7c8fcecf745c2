// Stands in for the maker's in-house ad SDK's remote ad settings, not served here: no remote settings arrive.
package config;

import java.util.ArrayList;
import java.util.List;

import ads.IntervalConfig;

public class AdConfig {
    private final List<IntervalConfig> intervals = new ArrayList<>();
    private int giftDialogIntervalCount = -1;
    private int maxClickCount = 3;

    public List<IntervalConfig> getIntervals() {
        return intervals;
    }

    /** -1 leaves the stored count as it is. */
    public int getGiftDialogIntervalCount() {
        return giftDialogIntervalCount;
    }

    public int getMaxClickCount() {
        return maxClickCount;
    }
}
