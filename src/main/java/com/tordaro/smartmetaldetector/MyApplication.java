/*
 * Keeps the application context in a static field for code that has no context of its own, and
 * creates the notification channel once when the process starts.
 */
package com.tordaro.smartmetaldetector;

import android.app.Application;
import android.content.Context;

import app.util.Logger;
import app.util.NotificationHelper;

public class MyApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug("MyApplication", "metaldetector", "onCreate()");
        // Until this line runs, getAppContext returns null.
        appContext = getApplicationContext();
        NotificationHelper.createChannel(appContext);
    }
}
