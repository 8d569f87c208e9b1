/*
 * Application subclass whose onCreate only calls the superclass and adds no setup.
 */
package com.syridor.schedulereportsc;

import android.app.Application;

public class SchedulerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
