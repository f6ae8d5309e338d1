/*
 * Draws a live watch-face preview that repaints once per second while running. start stores the
 * watch type and posts a callback that invalidates the view and then reposts itself on the
 * Handler. onDraw passes the canvas and the stored type to PreviewDrawUtil. stop removes the
 * pending callback, which ends the loop.
 */
package com.nordador.owatchface.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.nordador.owatchface.views.utils.PreviewDrawUtil;

public class PreviewWatchView extends View {
    private int watchType;
    private static final int DRAW_TIME_DELAY = 1000;
    private Handler runningHandler;
    private Runnable runningRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();

            // Redraw at the start of the next second
            long delay = DRAW_TIME_DELAY - (System.currentTimeMillis() % DRAW_TIME_DELAY);
            // The delay lines each redraw up with the next whole second: if the clock reads 234 ms
            // past a second, the delay is 1000 - 234 = 766 ms.
            runningHandler.postDelayed(runningRunnable, delay);
        }
    };

    public PreviewWatchView(Context context)
    {
        super(context);
        init(context);
    }
    public PreviewWatchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    public PreviewWatchView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // A Handler built with no looper binds to the looper of the thread that creates the view,
        // so ticks run on that thread.
        runningHandler = new Handler();
    }
    public void start(int watchType) {
        this.watchType = watchType;
        // Removing any pending tick first stops repeated start calls from running two repost loops
        // at once.
        runningHandler.removeCallbacks(runningRunnable);
        runningHandler.post(runningRunnable);
    }
    public void stop() {
        runningHandler.removeCallbacks(runningRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // watchType stays 0 until start is called, so a draw before that passes type 0.
        PreviewDrawUtil.getInstance().drawWatch(watchType, canvas);
    }
}
