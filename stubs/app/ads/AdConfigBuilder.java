// Stands in for the maker's in-house ad SDK configuration builder, not served here: takes the settings, nothing reads them.
package app.ads;

import android.app.Activity;

import java.util.function.Consumer;

public class AdConfigBuilder {
    public AdConfigBuilder setDebug(boolean debug) {
        return this;
    }

    public AdConfigBuilder interstitial(Consumer<Interstitial> config) {
        config.accept(new Interstitial());
        return this;
    }

    public AdConfigBuilder adUnits(Consumer<AdUnits> config) {
        config.accept(new AdUnits());
        return this;
    }

    public AdConfigBuilder feedbackPage(Consumer<FeedbackPage> config) {
        config.accept(new FeedbackPage());
        return this;
    }

    public AdConfigBuilder setInterval(int interval) {
        return this;
    }

    public static class Interstitial {
        public Interstitial setEnabled(boolean enabled) {
            return this;
        }

        public Interstitial setFlag(int flag, boolean value) {
            return this;
        }

        public Interstitial setOption(int option, boolean value) {
            return this;
        }
    }

    public static class AdUnits {
        public AdUnits addUnit(String unit) {
            return this;
        }
    }

    public static class FeedbackPage {
        public FeedbackPage setActivity(Class<? extends Activity> activity) {
            return this;
        }
    }
}
