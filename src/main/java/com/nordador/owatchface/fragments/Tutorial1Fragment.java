/*
 * Loops a demo on a TutorialViewPager: each cycle shows the left or right button image as pressed,
 * releases it 100 ms later and then advances the pager's preview. The pager's isIncresed() flag
 * picks the direction, and it is read both at press and at release. When the pager is at item 4,
 * the same flag hides or shows the background image. The host drives the loop through start, stop
 * and reset, and onCreateView must have bound the views before the first cycle runs.
 */
package com.nordador.owatchface.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordador.owatchface.R;
import com.nordador.owatchface.views.TutorialViewPager;

public class Tutorial1Fragment extends BaseTutorialFragment {
    /**
     * Period of the loop in milliseconds; the press lasts a fixed 100 ms inside each period.
     */
    private static final int TRANSITION_DERAY = 1500;

    private TutorialViewPager tutorialViewPager;
    private ImageView imgBg;

    private ImageView btnLeft;
    private ImageView btnRight;

    private Handler handler = new Handler();
    /**
     * Reschedules itself at the end of every run, so one start keeps the loop going until stop
     * removes it; the null check only skips the press while the pager is unbound, and the
     * rescheduling still happens.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (tutorialViewPager != null) {
                if (tutorialViewPager.isIncresed()) {
                    btnRight.setPressed(true);
                } else {
                    btnLeft.setPressed(true);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tutorialViewPager.isIncresed()) {
                            btnRight.setPressed(false);
                        } else {
                            btnLeft.setPressed(false);
                        }

                        // The background is changed only at item 4 and before showNextPreview, so
                        // the visibility it gets depends on the item the pager is leaving.
                        if (tutorialViewPager.getCurrentItem() == 4) {
                            if (tutorialViewPager.isIncresed()) {
                                imgBg.setVisibility(View.GONE);
                            } else {
                                imgBg.setVisibility(View.VISIBLE);
                            }
                        }

                        tutorialViewPager.showNextPreview();
                    }
                }, 100);
            }

            handler.postDelayed(this, TRANSITION_DERAY);
        }
    };

    public static BaseTutorialFragment newInstance() {
        Tutorial1Fragment fragment = new Tutorial1Fragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial1, container, false);
        tutorialViewPager = (TutorialViewPager)view.findViewById(R.id.tutorial_viewpager);
        imgBg = (ImageView)view.findViewById(R.id.img_bg);
        btnRight = (ImageView)view.findViewById(R.id.activity_main_clock_type_right);
        btnLeft = (ImageView)view.findViewById(R.id.activity_main_clock_type_left);

        tutorialViewPager.init(getActivity().getSupportFragmentManager());

        return view;
    }

    @Override
    public void reset() {
        if (tutorialViewPager != null) {
            tutorialViewPager.reset();
        }
    }

    @Override
    public void start() {
        // The first cycle begins after a full 1500 ms, not immediately.
        handler.postDelayed(runnable, TRANSITION_DERAY);
    }

    @Override
    public void stop() {
        // Removing this runnable ends the loop, because each run is what posts the next one.
        handler.removeCallbacks(runnable);
    }
}
