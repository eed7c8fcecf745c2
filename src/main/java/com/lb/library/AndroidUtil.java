package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AndroidUtil {
    private static Context appContext;
    private static int appKey;

    /**
     * Keeps the application context and the key the app passes at start.
     */
    public static void init(Context context, int key) {
        appContext = context.getApplicationContext();
        appKey = key;
    }

    /**
     * Closes the screen unless it is already closing.
     */
    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Opens the screen; outside an activity it is started in a new task.
     */
    public static void start(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
