/*
 * Shows toasts from any thread. Every public overload ends in the private show(Context,
 * CharSequence, int), which drops a null context or text, maps the duration to one of the two
 * toast lengths, and shows the toast on the main thread, at once when already there and otherwise
 * by posting it.
 */
package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread; a null context shows nothing.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * The duration is Toast.LENGTH_SHORT / LENGTH_LONG or milliseconds; 3500 ms or more is long.
     */
    public static void show(Context context, int resId, int duration) {
        if (context != null) {
            // The string is resolved here, on the caller's thread, before any posting happens.
            show(context, context.getString(resId), duration);
        }
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, CharSequence text, int duration) {
        if (context == null || text == null) {
            return;
        }
        // The application context keeps a later toast from holding on to an activity that may be
        // gone by the time it shows.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // LENGTH_LONG or 3500 and more gives long, so 2000 gives short, 3500 gives long and
        // LENGTH_SHORT gives short.
        final int length = duration == Toast.LENGTH_LONG || duration >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Runnable task = () -> Toast.makeText(appContext, text, length).show();
        // A toast must be made on a thread with a looper; comparing loopers tells whether the
        // caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // The posted toast appears only once the main thread reaches it, so it is not yet
            // visible when this method returns.
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }
}
