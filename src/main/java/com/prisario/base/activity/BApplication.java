package com.prisario.base.activity;

import android.app.Application;

/**
 * Application base. onCreate runs initApplication; subclasses put their start-up work there after
 * calling super.
 */
public abstract class BApplication extends Application {
    private static volatile boolean initialized;

    /**
     * True once initApplication ran in this process, from the application or, failing that, from
     * the first BActivity.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    static void setInitialized() {
        initialized = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initApplication(this);
    }

    public void initApplication(Application application) {
        setInitialized();
    }
}
