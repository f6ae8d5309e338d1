package com.nordador.owatchface;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.FetchedAppSettingsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start logs its activation with Facebook. Alone in its class: the SDK tracks one process. */
@RunWith(RobolectricTestRunner.class)
public class AppActivationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.startServer();
    }

    @Test
    public void appStartLogsFacebookAppActivation() throws Exception {
        Host.prepare();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The SDK sends its events on its own schedule, once it has the app's settings; here they
        // are sent as soon as it has them.
        Host.waitFor(() -> FetchedAppSettingsManager.getAppSettingsWithoutQuery(FacebookSdk.getApplicationId()) != null);
        AppEventsLogger logger = AppEventsLogger.newLogger(RuntimeEnvironment.getApplication());
        Host.waitFor(() -> {
            logger.flush();
            return Host.server.appEvents.stream().anyMatch(e -> e.contains("fb_mobile_activate_app"));
        });
    }
}
