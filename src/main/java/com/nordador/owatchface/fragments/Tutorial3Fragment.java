/*
 * Loops a demo that pages through three screens by simulated right-button presses, double taps to
 * show a like mark on the third, then pages back with left-button presses to the start. Six step
 * runnables are chained through the shared Handler. pageTransition sets a page and clickButton
 * schedules a press, a release and the next step, while doubleClick chains two circle animations.
 * currentRunnable holds the latest pending runnable so stop can cancel wherever the loop is. The
 * views bound in onCreateView and the animation loaded in onCreate must exist before start.
 */
package com.nordador.owatchface.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nordador.owatchface.R;
import com.nordador.owatchface.listeners.SimpleAnimationListener;

public class Tutorial3Fragment extends BaseTutorialFragment {
    private static final int TRANSITION_DERAY = 1500;
    private static final int TRANSITION_SHORT_DERAY = 100;

    private ImageView imgBg;
    private ImageView imgLike;
    private ImageView imgId;
    private ImageView imgBtnLeft;
    private ImageView imgBtnRight;
    private ImageView imgClose;
    private ImageView circle;

    private Animation clickCircleAnim;

    private Handler handler = new Handler();

    /**
     * Needed because removeCallbacks matches only the exact instance, and the inner runnables are
     * created anew on each pass.
     */
    private Runnable currentRunnable;

    /**
     * Step order: pages 1 and 2 each end with a right press, page 3 gets the double tap, then
     * pages 3 and 2 each end with a left press and the cycle returns to step 1.
     */
    private Runnable step1Runnable = new Runnable() {
        @Override
        public void run() {
            pageTransition(1, true, step2Runnable);
        }
    };

    private Runnable step2Runnable = new Runnable() {
        @Override
        public void run() {
            pageTransition(2, true, step3Runnable);
        }
    };

    private Runnable step3Runnable = new Runnable() {
        @Override
        public void run() {
            // Shows page 3 without a press and waits the usual 1500 ms before the double tap.
            setPageView(3);

            handler.postDelayed(step4Runnable, TRANSITION_DERAY);

            currentRunnable = step4Runnable;
        }
    };

    private Runnable step4Runnable = new Runnable() {
        @Override
        public void run() {
            Runnable nextStep = new Runnable() {
                @Override
                public void run() {
                    imgLike.setVisibility(View.VISIBLE);

                    handler.postDelayed(step5Runnable, TRANSITION_DERAY);

                    currentRunnable = step5Runnable;
                }
            };

            // doubleClick stores the pending runnable in currentRunnable itself, so this step does
            // not set it.
            doubleClick(nextStep);
        }
    };

    private Runnable step5Runnable = new Runnable() {
        @Override
        public void run() {
            imgLike.setVisibility(View.GONE);

            // Page 3 is shown again, this time followed by a left press that leads back to page 2.
            pageTransition(3, false, step6Runnable);
        }
    };

    private Runnable step6Runnable = new Runnable() {
        @Override
        public void run() {
            pageTransition(2, false, step1Runnable);
        }
    };

    public static BaseTutorialFragment newInstance() {
        Tutorial3Fragment fragment = new Tutorial3Fragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clickCircleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.double_click);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial3, container, false);
        imgBg = (ImageView)view.findViewById(R.id.img_bg);
        imgLike = (ImageView)view.findViewById(R.id.img_like);
        imgId = (ImageView)view.findViewById(R.id.img_id);
        imgBtnLeft = (ImageView)view.findViewById(R.id.img_btn_left);
        imgBtnRight = (ImageView)view.findViewById(R.id.img_btn_right);
        imgClose = (ImageView)view.findViewById(R.id.img_close);
        circle = (ImageView)view.findViewById(R.id.circle);

        return view;
    }

    @Override
    public void reset() {
        setPageView(1);
        imgLike.setVisibility(View.GONE);
        circle.setVisibility(View.GONE);
    }

    @Override
    public void start() {
        // Unlike the later steps, the first page is shown at once, with no initial delay.
        handler.post(step1Runnable);
        currentRunnable = step1Runnable;
    }

    @Override
    public void stop() {
        // Removes the tracked pending runnable; clearing the listener keeps a running circle
        // animation from posting its continuation when it ends.
        handler.removeCallbacks(currentRunnable);

        if (clickCircleAnim != null) {
            clickCircleAnim.setAnimationListener(null);
            clickCircleAnim.cancel();
            clickCircleAnim.reset();
        }
    }

    private void clickCircle(final Runnable runnable) {
        clickCircleAnim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                circle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (runnable != null) {
                    handler.post(runnable);
                }
            }
        });

        circle.startAnimation(clickCircleAnim);
    }

    /**
     * Plays the circle animation twice: when the first play ends clickRunnable starts the second,
     * and when that ends afterClick hides the circle and posts nextRunnable 100 ms later.
     */
    private void doubleClick(final Runnable nextRunnable) {
        Runnable clickRunnable = new Runnable() {
            @Override
            public void run() {
                Runnable afterClick = new Runnable() {
                    @Override
                    public void run() {
                        circle.setVisibility(View.GONE);

                        handler.postDelayed(nextRunnable, TRANSITION_SHORT_DERAY);

                        currentRunnable = nextRunnable;
                    }
                };

                clickCircle(afterClick);

                currentRunnable = afterClick;
            }
        };

        clickCircle(clickRunnable);

        currentRunnable = clickRunnable;
    }

    /**
     * Steps 1 to 3 choose the background and id images; any other value leaves those two
     * unchanged. Both buttons and the close icon are reset to their unpressed images for every
     * value.
     */
    private void setPageView(int step) {
        switch (step) {
            case 1:
                imgBg.setImageResource(R.drawable.tutorial_sns_bg1);
                imgId.setImageResource(R.drawable.tutorial_sns_id);
                break;

            case 2:
                imgBg.setImageResource(R.drawable.tutorial_sns_bg2);
                imgId.setImageResource(R.drawable.tutorial_sns_id2);
                break;

            case 3:
                imgBg.setImageResource(R.drawable.tutorial_sns_bg3);
                imgId.setImageResource(R.drawable.tutorial_sns_id3);
                break;
        }

        imgBtnLeft.setImageResource(R.drawable.tutorial_sns_left);
        imgBtnRight.setImageResource(R.drawable.tutorial_sns_right);
        imgClose.setImageResource(R.drawable.tutorial_sns_close);
    }

    /**
     * Timeline from a call at t = 0: pressed image at 1500 ms, unpressed image at 1600 ms,
     * nextRunnable at 1700 ms.
     */
    private void clickButton(final boolean isRightClick, final Runnable nextRunnable) {
        Runnable pressButton = new Runnable() {
            @Override
            public void run() {
                if (isRightClick) {
                    imgBtnRight.setImageResource(R.drawable.tutorial_sns_right_pressed);
                } else {
                    imgBtnLeft.setImageResource(R.drawable.tutorial_sns_left_pressed);
                }

                Runnable releaseButton = new Runnable() {
                    @Override
                    public void run() {
                        if (isRightClick) {
                            imgBtnRight.setImageResource(R.drawable.tutorial_sns_right);
                        } else {
                            imgBtnLeft.setImageResource(R.drawable.tutorial_sns_left);
                        }

                        handler.postDelayed(nextRunnable, TRANSITION_SHORT_DERAY);

                        currentRunnable = nextRunnable;
                    }
                };

                handler.postDelayed(releaseButton, TRANSITION_SHORT_DERAY);

                currentRunnable = releaseButton;
            }
        };

        handler.postDelayed(pressButton, TRANSITION_DERAY);

        currentRunnable = pressButton;
    }

    /**
     * The page changes at once; only the press and the next step are delayed.
     */
    private void pageTransition(int step, boolean isRightClick, Runnable nextRunnable) {
        setPageView(step);
        clickButton(isRightClick, nextRunnable);
    }
}
