/*
 * Shows a four-page tutorial in a ViewPager with a line indicator and keeps only the visible
 * page's fragment animating. Page changes and onResume both call the adapter's reset with the
 * current position, which restarts that page and stops the others. A close button leads to
 * MainActivity2, but only when the preference helper says this is not the first run. On the first
 * run the back key is also swallowed, so the user must go through the tutorial.
 */
package com.nordador.owatchface;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.nordador.owatchface.fragments.BaseTutorialFragment;
import com.nordador.owatchface.fragments.Tutorial1Fragment;
import com.nordador.owatchface.fragments.Tutorial2Fragment;
import com.nordador.owatchface.fragments.Tutorial3Fragment;
import com.nordador.owatchface.fragments.Tutorial4Fragment;
import com.nordador.owatchface.indicator.LinePageIndicator;
import com.nordador.owatchface.util.PreferenceUtil;

import java.util.ArrayList;

/**
 * If this is first time then remove Close button.
 *
 */
public class TutorialActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private LinePageIndicator indicator;
    private TutorialViewPagerAdapter tutorialViewPagerAdapter;
    private ImageView btnClose;

    /**
     * With no call to super, pressing back does nothing and the activity stays open.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (LinePageIndicator)findViewById(R.id.indicator);
        btnClose = (ImageView)findViewById(R.id.tutorial_close);

        tutorialViewPagerAdapter = new TutorialViewPagerAdapter();
        viewPager.setAdapter(tutorialViewPagerAdapter);
        // A limit of 3 with four pages keeps every fragment alive, so reset can call start and
        // stop on fragments that all still have their views.
        viewPager.setOffscreenPageLimit(3);
        indicator.setViewPager(viewPager);

        // The listener goes on the indicator rather than the pager because the indicator was just
        // bound to the pager with setViewPager.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tutorialViewPagerAdapter.reset(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // On the first run the close button is hidden and gets no listener, so swiping through is
        // the only way forward.
        if(PreferenceUtil.getInstance(this).isFirst()){
            btnClose.setVisibility(View.GONE);
        }else{
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TutorialActivity.this, MainActivity2.class);
                    // CLEAR_TOP reuses an existing MainActivity2 in the task and drops the
                    // activities above it. finish() then removes this activity as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the page in view when returning to the screen, after the fragments may have
        // been paused.
        tutorialViewPagerAdapter.reset(viewPager.getCurrentItem());
    }

    /**
     * The four fragments are created once, and getItem returns those same instances, which lets
     * reset() act on the pages being shown. After a recreation the pager shows the fragments that
     * the FragmentManager restored, so those take the new ones' places.
     */
    private class TutorialViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * The fragments are kept in page order, so list index equals pager position.
         */
        private ArrayList<BaseTutorialFragment> fragments = new ArrayList<>();

        public TutorialViewPagerAdapter() {
            super(getSupportFragmentManager());
            fragments.add(Tutorial1Fragment.newInstance());
            fragments.add(Tutorial2Fragment.newInstance());
            fragments.add(Tutorial3Fragment.newInstance());
            fragments.add(Tutorial4Fragment.newInstance());
            for (int i = 0; i < fragments.size(); i++) {
                // FragmentPagerAdapter tags each page it adds with the pager's id and position.
                Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
                // Fragments restored by the FragmentManager after recreation replace the fresh
                // instances at the same index, so reset reaches the ones actually displayed.
                if (restored != null) {
                    fragments.set(i, (BaseTutorialFragment) restored);
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Walks every page, resetting then starting the one at position and stopping the rest. For
         * example, position 2 stops pages 0, 1 and 3 and restarts page 2. A position outside 0..3
         * stops all four.
         */
        public void reset(int position){
            for(int i=0;i<fragments.size();i++){
                if(i == position){
                    fragments.get(i).reset();
                    fragments.get(i).start();
                }else{
                    fragments.get(i).stop();
                }
            }
        }
    }
}
