package com.nordador.watchlib;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;

/**
 * SystemUtils integrate some useful methods of system
 */

public class SystemUtils {
    private static final long MIN_VIBERATION = 50;

    /**
     * A null receiver returns the last sticky battery intent without registering.
     */
    public static float getBatteryIntent(Context context) {
        // Get the current battery level.
        Intent batteryIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int rawlevel = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);
        // The result is a fraction, not a percent. Example: level 45 with scale 100 gives 0.45.
        return (float) rawlevel / scale;
    }

    // function for vibration each pattern
    // example pattern long[] = {0, 100, 1000} : First param 0 means that vibration start immediately and second and third params mean 100ms vibe & 1000ms break
    public static void vibrate(Context context, long[] pattern) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of -1 plays the pattern once.
        vibrator.vibrate(pattern, -1);
    }
    // 짧게 한번만 울림
    public static void vibrateOnce(Context context) {
        // Waits 0 ms, then vibrates for MIN_VIBERATION ms.
        vibrate(context, new long[] {0, MIN_VIBERATION});
    }
}
