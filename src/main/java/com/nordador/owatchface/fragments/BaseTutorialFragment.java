/*
 * Declares the reset, start and stop calls every tutorial page fragment implements.
 */
package com.nordador.owatchface.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseTutorialFragment extends Fragment {
    public abstract void reset();
    public abstract void start();
    public abstract void stop();
}
