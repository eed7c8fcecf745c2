/*
 * Application entry point: on a configuration change it updates the theme manager and the locale
 * and cancels all background tasks before the framework sees the change, installs MultiDex once
 * the base context is attached, and runs AppInitializer at start-up.
 */
package net.calrorex.notes.activity.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.prisario.base.activity.BApplication;

import app.locale.LocaleHelper;

import androidx.multidex.MultiDex;

import app.message.BaseTask;

import app.theme.ThemeManager;

import app.theme2.AppInitializer;

/**
 * 应用程序入口
 */
public class MyApplication extends BApplication {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ThemeManager.getInstance().onConfigurationChanged(newConfig);
        LocaleHelper.applyConfiguration(this, newConfig);
        BaseTask.cancelAll();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex needs the attached base context, so it must follow the super call.
        MultiDex.install(this);
    }

    @Override
    public void initApplication(Application application) {
        super.initApplication(application);
        new AppInitializer().onCreated(application);
    }

}
