/*
 * Wraps the Play in-app review flow. preloadReview creates the review manager once and fetches a
 * ReviewInfo asynchronously. launchReview either shows the flow with that ReviewInfo or falls back
 * to AdManager. Both paths end in ActivityUtils.onRateFinished, and the fallback decision reads
 * and writes the adv-rate flag in AdPrefs.
 */
package app.rate;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.util.ActivityUtils;
import app.util.Logger2;

import ads.manager.AdManager;

public class GoogleRateHelper {
    private ReviewManager reviewManager;

    private ReviewInfo reviewInfo;

    public void preloadReview(Context context) {
        if (this.reviewManager == null) {
            this.reviewInfo = null;
            this.reviewManager = ReviewManagerFactory.create(context);
            this.reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                        if (Logger2.DEBUG)
                            Log.e("GoogleRateHelper", "preloadReviewInfo onComplete succeed:" + task.isSuccessful());
                        if (task.isSuccessful())
                            this.reviewInfo = task.getResult();
                    });
        }
    }

    public void launchReview(final Activity activity, final boolean isMainPressed) {
        // With no manager or no ready ReviewInfo, as when preload failed or has not finished, the
        // fallback runs at once.
        if (this.reviewManager == null || this.reviewInfo == null) {
            // A main-button press turns the adv-rate flag back on before the fallback. Other
            // callers fall back only while that flag is still on.
            if (isMainPressed) {
                AdPrefs.setAdvRateEnabled(true);
                AdManager.onRateFallback();
            } else if (AdPrefs.isAdvRateEnabled()) {
                AdManager.onRateFallback();
            }
            ActivityUtils.onRateFinished(activity);
            return;
        }
        // Turned off before launching; the quick-finish check in the listener turns it back on for
        // a main press.
        AdPrefs.setAdvRateEnabled(false);
        final long curClickTime = SystemClock.elapsedRealtime();
        Task<?> task2 = this.reviewManager.launchReviewFlow(activity, this.reviewInfo);
        if (Logger2.DEBUG)
            Log.e("GoogleRateHelper", "preloadReviewInfo launchReviewFlow:");
        task2.addOnCompleteListener(task -> {
                    if (Logger2.DEBUG)
                        Log.e("GoogleRateHelper", "preloadReviewInfo launchReviewFlow succeed:" + task.isSuccessful());
                    // a flow that finishes this quickly was most likely never shown
                    if (SystemClock.elapsedRealtime() - curClickTime < 1500L) {
                        if (isMainPressed) {
                            AdPrefs.setAdvRateEnabled(true);
                            AdManager.onRateFallback();
                        } else if (AdPrefs.isAdvRateEnabled()) {
                            AdManager.onRateFallback();
                        }
                    }
                    ActivityUtils.onRateFinished(activity);
                });
        // Each ReviewInfo is used for one launch only. preloadReview does nothing once a manager
        // exists, so a later launch on this instance takes the fallback path.
        this.reviewInfo = null;
    }
}
