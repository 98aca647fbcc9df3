/*
 * Keeps the running Application in a static field and forwards each process-level lifecycle
 * callback to AESDK after the framework's own handling. The field is set only in onCreate, so
 * getApplication returns null before then. attachBaseContext hands this object to AESDK before
 * onCreate has run.
 */
package com.veltanor.ht;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.cytelix.union.common.AESDK;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate and never cleared afterwards; read only through getApplication.
     */
    private static Application instance;
    public static Application getApplication() {
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        AESDK.onCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AESDK.attachBaseContext(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AESDK.onTerminate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        AESDK.onConfigurationChanged(this,config);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AESDK.onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        AESDK.onTrimMemory(this,level);
    }
}
