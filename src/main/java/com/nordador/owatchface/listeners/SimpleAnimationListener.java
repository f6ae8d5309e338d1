/*
 * Gives every AnimationListener callback an empty body, so a subclass overrides only the callbacks
 * it needs.
 */
package com.nordador.owatchface.listeners;

import android.view.animation.Animation;

public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
