/*
 * Plays a scripted, endlessly repeating tap demo: a double tap drawn by a circle animation, three
 * timed presses on the tutorial image, then a press on the close button of the SNS overlay, after
 * which the view is reset and the script starts over. Each step is a Runnable that posts the next
 * one on the shared Handler, so timing comes from postDelayed delays and the animation length. The
 * runnable handed on most recently is kept in currentRunnable, which lets stop cancel the chain at
 * whatever step it has reached. onCreate and onCreateView must both run before start.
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
import android.widget.RelativeLayout;

import com.nordador.owatchface.R;
import com.nordador.owatchface.listeners.SimpleAnimationListener;

public class Tutorial2Fragment extends BaseTutorialFragment {
    /**
     * 1500 ms is the idle pause before each press; 100 ms is how long a press is shown and the gap
     * before the following step.
     */
    private static final int TRANSITION_DERAY = 1500;
    private static final int TRANSITION_SHORT_DERAY = 100;

    private ImageView imgTutorial;
    private ImageView circle;
    private RelativeLayout layoutSNS;
    private ImageView btnClose;

    /**
     * One animation instance serves every circle tap; clickCircle replaces its listener on each
     * call, so only one tap can be in progress.
     */
    private Animation clickCircleAnim;

    private Handler handler = new Handler();

    /**
     * Holds the runnable most recently posted or waiting on the animation; stop needs it because
     * removeCallbacks matches the exact instance, and the inner runnables are new objects on every
     * pass.
     */
    private Runnable currentRunnable;

    /**
     * Plays the circle animation twice back to back: when the first play ends firstClick starts
     * the second, and when that ends firstClickEnd hides the circle and schedules step 2 after 100
     * ms.
     */
    private Runnable step1Runnable = new Runnable() {
        @Override
        public void run() {
            Runnable firstClick = new Runnable() {
                @Override
                public void run() {
                    Runnable firstClickEnd = new Runnable() {
                        @Override
                        public void run() {
                            circle.setVisibility(View.GONE);

                            handler.postDelayed(step2Runnable, TRANSITION_SHORT_DERAY);

                            currentRunnable = step2Runnable;
                        }
                    };

                    clickCircle(firstClickEnd);

                    currentRunnable = firstClickEnd;
                }
            };

            clickCircle(firstClick);

            currentRunnable = firstClick;
        }
    };

    /**
     * Shows the unpressed image, the pressed one 1500 ms later, the unpressed one again after
     * another 100 ms, and runs step 3 100 ms after that; if this step runs at t = 0, step 3 runs
     * at t = 1700.
     */
    private Runnable step2Runnable = new Runnable() {
        @Override
        public void run() {
            imgTutorial.setImageResource(R.drawable.tutorial_sns_select1);

            Runnable select1Click = new Runnable() {
                @Override
                public void run() {
                    imgTutorial.setImageResource(R.drawable.tutorial_sns_select1_pressed);

                    Runnable releaseRunnable = new Runnable() {
                        @Override
                        public void run() {
                            imgTutorial.setImageResource(R.drawable.tutorial_sns_select1);

                            handler.postDelayed(step3Runnable, TRANSITION_SHORT_DERAY);

                            currentRunnable = step3Runnable;
                        }
                    };

                    handler.postDelayed(releaseRunnable, TRANSITION_SHORT_DERAY);

                    currentRunnable = releaseRunnable;
                }
            };

            handler.postDelayed(select1Click, TRANSITION_DERAY);

            currentRunnable = select1Click;
        }
    };

    /**
     * Same press rhythm as step 2, using the second selection images, and it leads into step 4.
     */
    private Runnable step3Runnable = new Runnable() {
        @Override
        public void run() {
            imgTutorial.setImageResource(R.drawable.tutorial_sns_select2);

            Runnable select2Click = new Runnable() {
                @Override
                public void run() {
                    imgTutorial.setImageResource(R.drawable.tutorial_sns_select2_pressed);

                    Runnable releaseRunnable = new Runnable() {
                        @Override
                        public void run() {
                            imgTutorial.setImageResource(R.drawable.tutorial_sns_select2);

                            handler.postDelayed(step4Runnable, TRANSITION_SHORT_DERAY);

                            currentRunnable = step4Runnable;
                        }
                    };

                    handler.postDelayed(releaseRunnable, TRANSITION_SHORT_DERAY);

                    currentRunnable = releaseRunnable;
                }
            };

            handler.postDelayed(select2Click, TRANSITION_DERAY);

            currentRunnable = select2Click;
        }
    };

    /**
     * Repeats the first selection, but the pressed frame uses the tutorial_sns_select1_pressed2
     * image, and it leads into step 5.
     */
    private Runnable step4Runnable = new Runnable() {
        @Override
        public void run() {
            imgTutorial.setImageResource(R.drawable.tutorial_sns_select1);

            Runnable select1Click = new Runnable() {
                @Override
                public void run() {
                    imgTutorial.setImageResource(R.drawable.tutorial_sns_select1_pressed2);

                    Runnable releaseRunnable = new Runnable() {
                        @Override
                        public void run() {
                            imgTutorial.setImageResource(R.drawable.tutorial_sns_select1);

                            handler.postDelayed(step5Runnable, TRANSITION_SHORT_DERAY);

                            currentRunnable = step5Runnable;
                        }
                    };

                    handler.postDelayed(releaseRunnable, TRANSITION_SHORT_DERAY);

                    currentRunnable = releaseRunnable;
                }
            };

            handler.postDelayed(select1Click, TRANSITION_DERAY);

            currentRunnable = select1Click;
        }
    };

    /**
     * Shows the SNS overlay, then presses and releases its close button; 100 ms after the release
     * it hides the overlay, resets and schedules step 1 again after 1500 ms, which closes the
     * loop.
     */
    private Runnable step5Runnable = new Runnable() {
        @Override
        public void run() {
            layoutSNS.setVisibility(View.VISIBLE);

            Runnable closeClick = new Runnable() {
                @Override
                public void run() {
                    btnClose.setImageResource(R.drawable.tutorial_sns_close_pressed);

                    Runnable releaseRunnable = new Runnable() {
                        @Override
                        public void run() {
                            btnClose.setImageResource(R.drawable.tutorial_sns_close);

                            Runnable finishRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    layoutSNS.setVisibility(View.GONE);

                                    // Restores the default watch image and close icon and hides
                                    // the circle, so the next pass starts from the same state as
                                    // the first.
                                    reset();

                                    handler.postDelayed(step1Runnable, TRANSITION_DERAY);

                                    currentRunnable = step1Runnable;
                                }
                            };

                            handler.postDelayed(finishRunnable, TRANSITION_SHORT_DERAY);

                            currentRunnable = finishRunnable;
                        }
                    };

                    handler.postDelayed(releaseRunnable, TRANSITION_SHORT_DERAY);

                    currentRunnable = releaseRunnable;
                }
            };

            handler.postDelayed(closeClick, TRANSITION_DERAY);
            currentRunnable = closeClick;
        }
    };

    public static BaseTutorialFragment newInstance() {
        Tutorial2Fragment fragment = new Tutorial2Fragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded once per fragment instance and shared by every circle tap.
        clickCircleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.double_click);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial2, container, false);
        imgTutorial = (ImageView)view.findViewById(R.id.img_tutorial);
        circle = (ImageView)view.findViewById(R.id.circle);
        layoutSNS = (RelativeLayout)view.findViewById(R.id.layout_sns);
        btnClose = (ImageView)view.findViewById(R.id.btn_close);

        return view;
    }

    @Override
    public void reset() {
        // Uses every view bound in onCreateView, so it may only be called after the view exists.
        imgTutorial.setImageResource(R.drawable.tutorial_watch_default1);
        btnClose.setImageResource(R.drawable.tutorial_sns_close);
        layoutSNS.setVisibility(View.GONE);
        circle.setVisibility(View.GONE);
    }

    @Override
    public void start() {
        handler.postDelayed(step1Runnable, TRANSITION_DERAY);
        currentRunnable = step1Runnable;
    }

    @Override
    public void stop() {
        // A step still waiting on the circle animation has not been posted yet, so the listener is
        // cleared below to keep its end callback from posting it after stop.
        handler.removeCallbacks(currentRunnable);

        if (clickCircleAnim != null) {
            clickCircleAnim.setAnimationListener(null);
            clickCircleAnim.cancel();
            clickCircleAnim.reset();
        }
    }

    private void clickCircle(final Runnable runnable) {
        // Replaces any earlier listener, so only the latest tap's continuation can fire.
        clickCircleAnim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                circle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (runnable != null) {
                    // Posted rather than called directly, so the continuation runs on a later
                    // handler turn and removeCallbacks can cancel it once the caller has stored it
                    // in currentRunnable.
                    handler.post(runnable);
                }
            }
        });

        circle.startAnimation(clickCircleAnim);
    }
}
