/*
 * Pager for the six watch-face previews that changes page only through code. Its adapter is built
 * only after PreviewDrawUtil has been set up with the view's width. The first measure or draw with
 * a non-zero height starts that set-up once, and its callback installs the adapter and moves to
 * the stored position. Until then the prev and next calls do nothing, and currentPreviewPosition,
 * seeded from the saved watch type, keeps the page to show.
 */
package com.nordador.owatchface.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordador.owatchface.util.PreferenceUtil;
import com.nordador.owatchface.views.fragments.PreviewWatchFragment;
import com.nordador.owatchface.views.utils.PreviewDrawUtil;

import java.util.ArrayList;

public class PreviewViewpager extends ViewPager {

  /**
   * Mirrors the target page. The setCurrentItem override keeps it in sync, and prev/next update it
   * themselves before calling the two-argument setCurrentItem, which is not overridden.
   */
  private int currentPreviewPosition = 0;

  private PreviewViewPagerAdapter previewViewPagerAdapter;

  /**
   * isOnMeasure and isInitBitmap together make the view ready; isLoadingBitmap ensures
   * PreviewDrawUtil.init is started only once.
   */
  private boolean isOnMeasure = false;
  private boolean isLoadingBitmap = false;
  private boolean isInitBitmap = false;


  public PreviewViewpager(Context context) {
    super(context);
    init(context);
  }

  public PreviewViewpager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public void showPrevPreview() {

    if (previewViewPagerAdapter == null) {
      return;
    }

    currentPreviewPosition--;

    // Example: on page 0 the counter drops to -1, is reset to 0, and nothing scrolls.
    if (currentPreviewPosition < 0) {
      currentPreviewPosition = 0;
      return;
    }

    setCurrentItem(currentPreviewPosition, true);
  }

  public void showNextPreview() {

    if (previewViewPagerAdapter == null) {
      return;
    }

    currentPreviewPosition++;

    // With six pages the last index is 5; a step past it is undone and nothing scrolls.
    if (currentPreviewPosition > previewViewPagerAdapter.getCount() - 1) {
      currentPreviewPosition = previewViewPagerAdapter.getCount() - 1;
      return;
    }

    setCurrentItem(currentPreviewPosition, true);
  }

  @Override
  public void setCurrentItem(int position) {
    // Stored first, so a position set before the adapter exists is still applied by the set-up
    // callback.
    currentPreviewPosition = position;
    super.setCurrentItem(position);
  }

  private void init(Context context) {

    PreferenceUtil preference = PreferenceUtil.getInstance(context);
    currentPreviewPosition = preference.getWatchType() - 1;

    // swallow touches so pages can only be changed programmatically
    setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
      }
    });
    // A limit of 6 covers all six pages, so every preview fragment stays created while paging.
    setOffscreenPageLimit(6);
  }

  private boolean isReady() {
    return isOnMeasure && isInitBitmap;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Runs only while not ready; once both flags are set, each draw skips this block.
    if (getHeight() > 0 && !isReady()) {
      isOnMeasure = true;

      if (!isLoadingBitmap) {
        isLoadingBitmap = true;

        PreviewDrawUtil.getInstance()
            .init(getContext(), getWidth(), new Runnable() {
              @Override
              public void run() {
                isInitBitmap = true;
                // Only an AppCompatActivity supplies the support FragmentManager the adapter
                // needs; in any other context no adapter is set and prev/next stay no-ops.
                if (getContext() instanceof AppCompatActivity) {
                  previewViewPagerAdapter = new PreviewViewPagerAdapter();
                  setAdapter(previewViewPagerAdapter);
                  setCurrentItem(currentPreviewPosition);
                }
              }
            });
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // getHeight reflects the last layout, so it is 0 during the first measure; the same start-up
    // check in onDraw covers that case.
    if (getHeight() > 0) {
      isOnMeasure = true;

      if (!isLoadingBitmap) {
        isLoadingBitmap = true;

        PreviewDrawUtil.getInstance()
            .init(getContext(), getWidth(), new Runnable() {
              @Override
              public void run() {
                isInitBitmap = true;
                if (getContext() instanceof AppCompatActivity) {
                  previewViewPagerAdapter = new PreviewViewPagerAdapter();
                  setAdapter(previewViewPagerAdapter);
                  setCurrentItem(currentPreviewPosition);
                }
              }
            });
      }
    }
  }

  /**
   * Page i holds PreviewWatchFragment.newInstance(i + 1), which matches the watch type minus one
   * used for the starting position. All six fragments are created up front and returned by index.
   */
  private class PreviewViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>();

    public PreviewViewPagerAdapter() {
      super(((AppCompatActivity) getContext()).getSupportFragmentManager());
      fragments.add(PreviewWatchFragment.newInstance(1));
      fragments.add(PreviewWatchFragment.newInstance(2));
      fragments.add(PreviewWatchFragment.newInstance(3));
      fragments.add(PreviewWatchFragment.newInstance(4));
      fragments.add(PreviewWatchFragment.newInstance(5));
      fragments.add(PreviewWatchFragment.newInstance(6));
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }
  }
}
