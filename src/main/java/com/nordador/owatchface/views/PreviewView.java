/*
 * Preview screen that layers the paging watch-face preview over a background image taken from
 * social data. Creation starts a fetch from SocialManager; each completion stores the items, shows
 * the first image and starts a one-second tick. Each tick either fetches again once an hour has
 * passed since the last fetch, or moves to the next image once the stored change interval has
 * elapsed and then schedules itself again. The background is shown on pages 0 to 3 and hidden from
 * page 4 on.
 */
package com.nordador.owatchface.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordador.owatchface.R;
import com.nordador.owatchface.data.SocialData;
import com.nordador.owatchface.manager.SocialManager;
import com.nordador.owatchface.util.PreferenceUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

public class PreviewView extends LinearLayout {

  private Context context;
  private Handler handler;

  private PreviewViewpager previewViewpager;
  private ViewPager.OnPageChangeListener onPageChangeListener;
  private ImageView previewBackground;

  private SocialManager socialManager;
  private ArrayList<SocialData> socialDatas = null;
  private int bgCursor = 0;

  /**
   * Starts at -1, so a tick that runs before any fetch has completed sees more than an hour
   * elapsed and fetches.
   */
  private long lastGetTime = -1;
  private long lastSetImageTime;

  private Runnable runnable = new Runnable() {
    @Override
    public void run() {
      Calendar calendar = Calendar.getInstance();

      long cur = calendar.getTimeInMillis();
      // reload the social data once an hour, otherwise rotate the background image
      if (cur - lastGetTime >= 1000 * 60 * 60) {
        // No tick is posted on this branch; only the completion listener starts ticking again, so
        // a fetch that never completes stops the rotation.
        socialManager.getSocialData(onCompleteListener);
      } else {
        long intervalImageChange = PreferenceUtil.getInstance(context).getIntervalChangeBg();
        // With the default 10000 ms interval and one tick per second, the image changes on the
        // first tick at least ten seconds after the last image was set.
        if (cur - lastSetImageTime >= intervalImageChange) {
          bgCursor++;
          // Wraps from the last item back to the first. With an empty list the cursor resets to 0,
          // get throws and the empty catch skips it; the time is not updated, so the next tick
          // tries again.
          if (bgCursor >= socialDatas.size()) {
            bgCursor = 0;
          }
          try {
            Picasso.with(context)
                .load(socialDatas.get(bgCursor).getImageUrl())
                .into(previewBackground);
            lastSetImageTime = calendar.getTimeInMillis();
          } catch (Exception e) {
          }
        }

        handler.postDelayed(runnable, 1000);
      }
    }
  };

  SocialManager.OnCompleteListener onCompleteListener = new SocialManager.OnCompleteListener() {
    @Override
    public void OnComplete(ArrayList<SocialData> items) {
      Calendar calendar = Calendar.getInstance();
      // The hourly check in the tick measures from this time.
      lastGetTime = calendar.getTimeInMillis();

      socialDatas = items;

      bgCursor = 0;

      // A tick still queued from before this fetch is dropped, so one tick runs after any refresh.
      handler.removeCallbacks(runnable);
      handler.postDelayed(runnable, 1000);

      try {
        Picasso.with(context)
            .load(socialDatas.get(bgCursor).getImageUrl())
            .into(previewBackground);
        lastSetImageTime = calendar.getTimeInMillis();
      } catch (Exception e) {

      }
    }
  };

  public PreviewView(Context context) {
    super(context);
    init(context);
  }

  public PreviewView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    this.context = context;
    // Inflated without attaching, so its children can be looked up before it is added below.
    View layout = LayoutInflater.from(context).inflate(R.layout.view_preview, this, false);

    previewViewpager = layout.findViewById(R.id.preview_viewpager);
    previewBackground = layout.findViewById(R.id.preview_background);

    socialManager = SocialManager.getInstance(context);
    handler = new Handler();

    addView(layout);
    // The first fetch starts here; no tick runs until it completes.
    socialManager.getSocialData(onCompleteListener);
  }

  public void showPrevPreview() {
    // Page 4 is the first without a background, so stepping back from it to page 3 shows the
    // background again.
    if(previewViewpager.getCurrentItem() == 4) {
      previewBackground.setVisibility(VISIBLE);
    }
    previewViewpager.showPrevPreview();
  }

  public void showNextPreview() {
    // Stepping on from page 3 hides the background for page 4 and the pages after it.
    if(previewViewpager.getCurrentItem() == 3) {
      previewBackground.setVisibility(GONE);
    }
    previewViewpager.showNextPreview();
  }

  public void setCurrentItem(int position) {
    previewViewpager.setCurrentItem(position);

    // Reads the pager's current item rather than the argument; before the pager has an adapter,
    // its current item may not have moved yet.
    if (previewViewpager.getCurrentItem() >= 4) {
      previewBackground.setVisibility(GONE);
    } else {
      previewBackground.setVisibility(VISIBLE);
    }
  }

  public int getCurrentItem() {
    return previewViewpager.getCurrentItem();
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.onPageChangeListener = listener;
    previewViewpager.setOnPageChangeListener(onPageChangeListener);
  }

  public void stop() {
    // Removes only queued ticks; a fetch already in flight starts ticking again when it completes.
    handler.removeCallbacks(runnable);
  }

  public void refresh() {
    // Completion resets the cursor and restarts the tick.
    socialManager.getSocialData(onCompleteListener);
  }
}
