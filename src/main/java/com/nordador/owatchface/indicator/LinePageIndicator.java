/*
 * A page indicator view: setViewPager makes it a page change listener of the pager, each selected
 * page is stored and triggers a redraw, and onDraw draws one horizontal line per adapter page,
 * centred in the view. The same three callbacks are passed on to any listener set with
 * setOnPageChangeListener, so a caller can watch page changes through the indicator.
 */
package com.nordador.owatchface.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one short line per page of its ViewPager, the current one highlighted, and relays the
 * pager's page changes to the listener set here.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * Sizes in dp, multiplied by display density when used; at density 2 a line is 48 px long,
     * gaps are 16 px and strokes 6 px.
     */
    private static final float LINE_WIDTH_DP = 24;
    private static final float GAP_DP = 8;
    private static final float STROKE_DP = 3;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * Both paints get the same stroke width; only the color sets the current page apart.
     */
    private final Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paintSelected.setColor(Color.WHITE);
        paintSelected.setStrokeWidth(STROKE_DP * density);
        paintUnselected.setColor(Color.parseColor("#66FFFFFF"));
        paintUnselected.setStrokeWidth(STROKE_DP * density);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Read here because no onPageSelected arrives for the page already shown.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is set.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float density = getResources().getDisplayMetrics().density;
        float lineWidth = LINE_WIDTH_DP * density;
        float gap = GAP_DP * density;
        // Centers the row: 4 pages at density 1 make 4*24 + 3*8 = 120 px, so in a 200 px wide view
        // the row starts at x = 40.
        float left = (getWidth() - (count * lineWidth + (count - 1) * gap)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float x = left + i * (lineWidth + gap);
            // Lines run horizontally at mid height; the line whose index equals currentPage gets
            // the selected paint.
            canvas.drawLine(x, y, x + lineWidth, y, i == currentPage ? paintSelected : paintUnselected);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scrolling does not move the highlight; only onPageSelected does.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
