package com.nordador.owatchface;

import android.app.Application;

import com.facebook.appevents.AppEventsLogger;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Activates Facebook app-event logging once, when the process starts.
        AppEventsLogger.activateApp(MyApplication.this);
    }
}
