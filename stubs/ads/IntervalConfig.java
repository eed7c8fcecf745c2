// Stands in for the maker's in-house ad SDK's per-placement ad settings, not served here.
package ads;

public class IntervalConfig {
    private final String name;
    private final int mainInterval;
    private final int extraInterval;
    private final int flags;
    private final String banner;

    public IntervalConfig(String name, int mainInterval, int extraInterval, int flags, String banner) {
        this.name = name;
        this.mainInterval = mainInterval;
        this.extraInterval = extraInterval;
        this.flags = flags;
        this.banner = banner;
    }

    public String getName() {
        return name;
    }

    public int getMainInterval() {
        return mainInterval;
    }

    public int getExtraInterval() {
        return extraInterval;
    }

    public int getFlags() {
        return flags;
    }

    /** Numbers separated by non-digits, read by AdPrefs.isBannerEnabled. */
    public String getBanner() {
        return banner;
    }
}
