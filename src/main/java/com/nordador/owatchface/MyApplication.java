package com.nordador.owatchface;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK reads its application id from the manifest; it must be set up before logging.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Activates Facebook app-event logging once, when the process starts.
        AppEventsLogger.activateApp(MyApplication.this);
    }
}
