// Stands in for the maker's in-house ad SDK's agent base (one ad unit's load/show lifecycle), not served here.
package ads.reward;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;

/**
 * One ad unit: load() asks the subclass to load, show() to show, and the subclass reports back
 * through listener. With the AdMob stand-in every load fails, so show() finds nothing to show.
 */
public abstract class AdAgent {
    public interface Listener {
        void onAdLoaded();

        void onAdFailedToLoad(AdError error);

        void onAdOpened();

        void onAdClosed();
    }

    private static final Listener NO_LISTENER = new Listener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(AdError error) {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
        }
    };

    private final Context context;
    private final String adId;
    private final String id;
    private boolean ready;
    protected Listener listener = NO_LISTENER;

    protected AdAgent(Context context, String adId, String id) {
        this.context = context.getApplicationContext();
        this.adId = adId;
        this.id = id;
    }

    public Context getContext() {
        return context;
    }

    public String getId() {
        return id;
    }

    public void setListener(Listener listener) {
        this.listener = listener == null ? NO_LISTENER : listener;
    }

    public boolean isReady() {
        return ready;
    }

    protected void notifyAdReady(boolean ready) {
        this.ready = ready;
        if (ready) {
            listener.onAdLoaded();
        }
    }

    public void load() {
        clearAd();
        ready = false;
        loadAd(adId);
    }

    /** Returns false when nothing is loaded; the listener then hears nothing. */
    public boolean show(Activity activity) {
        return showAd(activity);
    }

    public abstract int getAdType();

    /** Hands the agent an ad loaded elsewhere; an agent that takes none ignores it. */
    public void setAd(Object ad) {
    }

    protected abstract void loadAd(String adId);

    protected abstract boolean showAd(Activity activity);

    protected abstract void clearAd();
}
