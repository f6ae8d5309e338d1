/*
 * LinearLayoutManager whose smooth scrolls use a scroller with a slower speed scaled by screen
 * density; layout and instant scrolls are left to the base class.
 */
package com.nordador.owatchface.views;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class CustomLinearLayoutManager extends LinearLayoutManager {

  /**
   * Kept because the smooth scroller needs a context to be built.
   */
  private Context context;

  public CustomLinearLayoutManager(Context context) {
    super(context);
    this.context = context;
  }

  public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
    this.context = context;
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
      int position) {
    LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {

      private static final float SPEED = 300f;

      @Override
      protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel, found as 300 divided by the screen dpi. At 320 dpi that is about
        // 0.94 ms per pixel, so a 1000-pixel scroll takes about 940 ms.
        return SPEED / displayMetrics.densityDpi;
      }

      @Override
      public PointF computeScrollVectorForPosition(int targetPosition) {
        // Delegates to the enclosing manager so the scroller knows in which direction the target
        // lies.
        return CustomLinearLayoutManager.super
            .computeScrollVectorForPosition(targetPosition);
      }
    };
    smoothScroller.setTargetPosition(position);
    startSmoothScroll(smoothScroller);
  }

}
