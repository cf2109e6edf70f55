/*
 * Starts the Bugly SDK once per process when the application is created, with debug mode off.
 */
package com.ralsavan.kifa;

import android.app.Application;

import com.tencent.bugly.Bugly;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
    }
}
