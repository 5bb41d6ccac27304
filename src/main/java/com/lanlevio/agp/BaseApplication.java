package com.lanlevio.agp;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. Keeps the application context for code that has no Context of its own,
 * such as KeyValueStore.
 */
public class BaseApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
