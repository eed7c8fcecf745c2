/*
 * Blurs the activity's current bitmap at the strength given in the constructor and hands the
 * result to the activity on the UI thread. Cancellation is checked twice: once before posting, and
 * again inside the posted block, so a task canceled in between still delivers nothing.
 */
package net.calrorex.notes.activity;

import android.graphics.Bitmap;

import app.prefs.store.ImageUtils;

import app.executor.PriorityThreadPool;

class BitmapEffectTask extends PriorityThreadPool.PriorityRunnable {
    final int value;
    final ImageEditActivity activity;

    BitmapEffectTask(ImageEditActivity activity, int priority, int value) {
        super(priority);
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void afterRun() {
        // Reads activity.currentBitmap when the task runs, not when it was created, so a bitmap
        // swapped in after a crop is the one blurred.
        Bitmap bitmap = ImageUtils.blurBitmap(activity.getApplicationContext(), activity.currentBitmap, value);
        if (!isCanceled()) {
            activity.runOnUiThread(() -> {
                if (!isCanceled()) {
                    activity.onBitmapProcessed(bitmap);
                }
            });
        }
    }
}
