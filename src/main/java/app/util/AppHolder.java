package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the Application and follows its activities: the created ones in order, and how many are
 * started and resumed. Each lifecycle step is passed to the listeners as an Event.
 */
public class AppHolder implements Application.ActivityLifecycleCallbacks {
    public static final int EVENT_CREATED = 1;
    public static final int EVENT_STARTED = 2;
    public static final int EVENT_RESUMED = 3;
    public static final int EVENT_PAUSED = 4;
    public static final int EVENT_STOPPED = 5;
    public static final int EVENT_DESTROYED = 6;
    /**
     * State 0: no activity is started, the app is in the background. State 1: in the foreground.
     */
    public static final int STATE_BACKGROUND = 0;
    public static final int STATE_FOREGROUND = 1;

    private static final AppHolder instance = new AppHolder();

    private final List<Activity> activities = new ArrayList<>();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private int startedCount;
    private int resumedCount;
    private boolean initialized;
    private boolean debug;

    private AppHolder() {
    }

    public static AppHolder getInstance() {
        return instance;
    }

    public static AppHolder get() {
        return instance;
    }

    /**
     * The Application is kept and registered for activity callbacks. A new Application means a new
     * process, so what the holder knew of the old one is dropped.
     */
    public void init(Application application) {
        if (application != null && this.application != application) {
            this.application = application;
            activities.clear();
            listeners.clear();
            startedCount = 0;
            resumedCount = 0;
            initialized = false;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    /**
     * Ready once the Application has been handed over by init.
     */
    public boolean isReady() {
        return application != null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * The activities that are created and not yet destroyed, oldest first.
     */
    public List<Activity> getActivities() {
        synchronized (activities) {
            return new ArrayList<>(activities);
        }
    }

    public Activity getTopActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    public void addListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerListener(EventListener listener) {
        addListener(listener);
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Leaving the app: every open activity is finished, newest first, and the next launch starts
     * the app's setup again.
     */
    public void release() {
        List<Activity> list = getActivities();
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        initialized = false;
    }

    private void dispatch(int type, Activity activity) {
        Event event = new Event(type, activity, startedCount, resumedCount);
        if (debug) {
            Log.i("AppHolder", "event " + type + " " + activity.getClass().getSimpleName()
                    + " started=" + startedCount + " resumed=" + resumedCount);
        }
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
        dispatch(EVENT_CREATED, activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        dispatch(EVENT_STARTED, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        dispatch(EVENT_RESUMED, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount = Math.max(0, resumedCount - 1);
        dispatch(EVENT_PAUSED, activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount = Math.max(0, startedCount - 1);
        dispatch(EVENT_STOPPED, activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
        dispatch(EVENT_DESTROYED, activity);
    }

    public static class Event {
        private final int type;
        private final Activity activity;
        private final int startedCount;
        private final int resumedCount;

        Event(int type, Activity activity, int startedCount, int resumedCount) {
            this.type = type;
            this.activity = activity;
            this.startedCount = startedCount;
            this.resumedCount = resumedCount;
        }

        public int getType() {
            return type;
        }

        /**
         * STATE_FOREGROUND while any activity is started, else STATE_BACKGROUND.
         */
        public int getState() {
            return startedCount > 0 ? STATE_FOREGROUND : STATE_BACKGROUND;
        }

        public int getStartedCount() {
            return startedCount;
        }

        public int getResumedCount() {
            return resumedCount;
        }

        /**
         * The activity the event is about.
         */
        public Context getContext() {
            return activity;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public interface AppCallbacks {
        void onCreated(Application application);
    }
}
