/*
 * Wraps a Google Mobile Ads rewarded ad for the base agent. loadAd requests an ad without
 * blocking; on success it stores the ad and tells the inherited listener, while setAd takes an ad
 * that is already loaded and reports readiness through notifyAdReady instead. showAd needs a
 * stored ad and a non-null activity, attaches full-screen callbacks that pass opened and closed
 * events to the listener, and records progress in rewardState. clearAd detaches the callback and
 * drops the ad, so showAd returns false until a new load or setAd succeeds.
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.util.Logger2;
import ads.manager.AdManager;

public class RewardedAgent extends AdAgent {
    /**
     * Null until a load succeeds or setAd receives an ad, and null again after clearAd; showAd
     * checks it first.
     */
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;

    // 0 = not shown, 1 = shown, 2 = reward earned
    private int rewardState = 0;

    protected RewardedAgent(Context context, String adId, String id) {
        super(context, adId, id);
    }

    @Override
    protected boolean showAd(Activity activity) {
        if (Logger2.enabled){Log.e("RewardAdAgent", "showAd:11111"    );}
        // Returns false without calling the listener, so the caller must handle this case itself.
        if (rewardedAd == null || activity == null) {
            return false;
        }
        if (Logger2.enabled){Log.e("RewardAdAgent", "showAd:2222"    );}
        // Set on every show, replacing any earlier callback, and set before show is called so
        // events from this display reach it.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                listener.onAdClosed();

            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // A failed show is also reported as closed, so the listener gets onAdClosed both
                // after a dismissal and when the ad never appeared.
                listener.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // Marks the ad as displayed; the reward listener below may later raise this to 2.
                rewardState = 1;
                listener.onAdOpened();

            }
        });
        OnUserEarnedRewardListener earnedRewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                if (Logger2.enabled){Log.e("RewardAdAgent", "onUserEarnedReward:" );}
               rewardState = 2;
            }
        };
        // The outcome arrives later through the callbacks; returning true only means a show was
        // requested.
        rewardedAd.show(activity,earnedRewardListener);

        return true;
    }

    @Override
    public int getAdType() {
        // Fixed type code for this agent; the rewarded-interstitial agent returns 7.
        return 5;
    }

    @Override
    protected void loadAd(String adId) {
        com.google.android.gms.ads.rewarded.RewardedAd.load(getContext(), adId,
                AdManager.getAdRequest(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd rewardedAd) {
                        super.onAdLoaded(rewardedAd);
                        // The qualified name is needed because the callback parameter shadows the
                        // field.
                        RewardedAgent.this.rewardedAd = rewardedAd;
                        listener.onAdLoaded();

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        // On failure the field keeps whatever ad it held before.
                        listener.onAdFailedToLoad(loadAdError);

                    }

                });
    }

    @Override
    protected void clearAd() {
        if (rewardedAd != null) {
            // Detaching first means the dropped ad no longer holds the callback, which refers to
            // this agent and its listener.
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
        }
    }

    @Override
    public void setAd(Object ad) {
        // Any other object, null included, is ignored and no readiness is reported.
        if (ad instanceof com.google.android.gms.ads.rewarded.RewardedAd){
            rewardedAd =(com.google.android.gms.ads.rewarded.RewardedAd) ad;
            notifyAdReady(true);
        }
    }
}
