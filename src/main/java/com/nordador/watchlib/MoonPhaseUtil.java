/*
 * Estimates the moon phase for a calendar date as a fraction of the mean lunar cycle, from 0 up to
 * but not including 1, and turns it into an angle from 0 to 180 degrees. The date becomes a
 * running day count, which is offset from a fixed reference day, divided by the cycle length and
 * reduced to its fractional part. Only year, month and day are read, so every time within one day
 * gives the same phase.
 */
package com.nordador.watchlib;

import android.util.Log;

import java.util.Calendar;

/**
 * This class is for calculating moon phase
 */

public class MoonPhaseUtil {
    private static MoonPhaseUtil instance;
    public static final MoonPhaseUtil getInstance() {
        if (instance == null) {
            instance = new MoonPhaseUtil();
        }
        return instance;
    }

    private static final String TAG="MoonView";
    private static final double MOON_PHASE_LENGTH = 29.530588853;

    public double computeMoonPhase(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month  = calendar.get(Calendar.MONTH) + 1;
        int day   = calendar.get(Calendar.DAY_OF_MONTH);
        double intermediate;

        double dYear;
        int iMonth;

        // Counts January and February with the previous year: month 1 gives year - 1 and month
        // index 10, while March gives index 0.
        dYear = year - Math.floor((12.0 - month) / 10.0);
        Log.i(TAG, "transformedYear: "+ dYear);

        iMonth = month + 9;
        if(iMonth>=12) {
            iMonth = iMonth - 12;
        }
        Log.i(TAG, "transformedMonth: "+ iMonth);

        intermediate = Math.floor((4712.0 + dYear) * 365.25) + Math.floor((iMonth * 30.6 + 0.5)) + day + 59.0;
        if (intermediate > 2299160.0) {
            // Day counts above 2299160 get a correction that grows with the century number.
            intermediate -= Math.floor(0.75 * Math.floor((dYear / 100.00) + 49.00)) - 38.00;
        }
        Log.i(TAG, "intermediate: "+ intermediate);

        double normalisedPhase = (intermediate - 2451550.1) / MOON_PHASE_LENGTH;
        // Keeps only the part of a cycle: 44.3 days past the reference is 44.3 / 29.53 ≈ 1.5
        // cycles, which gives 0.5.
        normalisedPhase = normalisedPhase - Math.floor(normalisedPhase);

        if (normalisedPhase < 0.0) {
            normalisedPhase = normalisedPhase + 1.0;
        }

        Log.i(TAG, "normalizedPhase: "+ normalisedPhase);

        return normalisedPhase;
    }

    // Phase mapped to 0 ~ 180 degree, in radians
    public double getMoonPhaseRadian(Calendar calendar) {
        // Multiplies by 180 and by π/180, so a phase of 0.5 gives 90 degrees expressed as π/2.
        return computeMoonPhase(calendar) * 180 * 0.017453292519943295;
    }
    public double getMoonPhaseDeg(Calendar calendar) {
        // Converts back, so this returns phase times 180, for example 90 for a phase of 0.5.
        return Math.toDegrees(getMoonPhaseRadian(calendar));
    }
}
