package com.nordador.owatchface;

import static org.junit.Assert.assertTrue;

import com.facebook.appevents.internal.ActivityLifecycleTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start activates it with Facebook. Alone in its class: the SDK tracks one process. */
@RunWith(RobolectricTestRunner.class)
public class AppActivationTest extends Host {

    @Test
    public void appStartActivatesTheAppWithFacebook() throws Exception {
        Host.prepare();
        assertTrue(ActivityLifecycleTracker.isTracking());
        // The first activity to resume opens the session that logs the app's activation.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.waitFor(() -> ActivityLifecycleTracker.getCurrentSessionGuid() != null);
    }
}
