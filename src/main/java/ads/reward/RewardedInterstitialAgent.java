/*
 * Wraps a Google Mobile Ads rewarded-interstitial ad for the base agent. loadAd starts a request
 * whose callback stores the ad and calls the inherited listener; showAd needs that stored ad plus
 * an activity, installs full-screen callbacks that pass open and close events on, and tracks
 * reward progress in rewardState. clearAd detaches the callback and releases the ad. No setAd
 * override appears here, so the loaded ad always comes from loadAd.
 */
package ads.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import app.util.Logger2;
import ads.manager.AdManager;

public class RewardedInterstitialAgent extends AdAgent {
    /**
     * Holds the last ad loaded successfully; null before any load and after clearAd.
     */
    private RewardedInterstitialAd rewardedInterstitialAd;

    // 0 = not shown, 1 = shown, 2 = reward earned
    private int rewardState = 0;

    protected RewardedInterstitialAgent(Context context, String adId, String id) {
        super(context, adId, id);
    }

    @Override
    protected boolean showAd(Activity activity) {
        if (Logger2.enabled) {
            Log.e("RewardAdAgent", "showAd:11111");
        }
        // Returns false and notifies nobody when there is nothing to show or no activity to show
        // it in.
        if (rewardedInterstitialAd == null || activity == null) {
            return false;
        }
        if (Logger2.enabled) {
            Log.e("RewardAdAgent", "showAd:2222");
        }
        // Installed right before show so events from this display reach it; replaces any earlier
        // callback.
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                listener.onAdClosed();

            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // A show failure is reported as onAdClosed, the same as a user dismissal.
                listener.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // 1 once the ad is on screen; the reward callback below moves it to 2.
                rewardState = 1;
                listener.onAdOpened();

            }
        });
        // The reward callback is passed with show; true is returned as soon as the show is
        // requested, before any event.
        rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                if (Logger2.enabled) {
                    Log.e("RewardAdAgent", "onUserEarnedReward:");
                }
                rewardState = 2;
            }
        });

        return true;
    }

    @Override
    public int getAdType() {
        // Fixed type code for this agent; the plain rewarded agent uses 5.
        return 7;
    }

    @Override
    protected void loadAd(String adId) {
        RewardedInterstitialAd.load(getContext(), adId,
                AdManager.getAdRequest(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // Qualified with the outer class because the parameter name does not match
                        // the field and the assignment must reach the agent.
                        RewardedInterstitialAgent.this.rewardedInterstitialAd = interstitialAd;
                        listener.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        // The stored ad is left unchanged when a new load fails.
                        listener.onAdFailedToLoad(loadAdError);

                    }
                });
        // Runs right after the request starts, before either load callback fires.
        if (Logger2.enabled) {
            Log.v("RewardAdAgent", "loadAdByOrder:" + toString());
        }
    }

    @Override
    protected void clearAd() {
        if (rewardedInterstitialAd != null) {
            // Clearing the callback first keeps a released ad from still reaching the listener.
            rewardedInterstitialAd.setFullScreenContentCallback(null);
            rewardedInterstitialAd = null;
        }
    }
}
