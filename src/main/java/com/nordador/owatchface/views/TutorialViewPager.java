/*
 * Shows six tutorial images in a pager the user cannot swipe, and steps through them under program
 * control. init creates the adapter and a touch listener that blocks swiping. Each showNextPreview
 * call then moves one page, bouncing between the first and last pages. reset jumps back to page 0,
 * moving forward again. Each page is a TutorialFragment that picks its drawable from the 1-based
 * watch type stored in its arguments.
 */
package com.nordador.owatchface.views;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordador.owatchface.R;

import java.util.ArrayList;

public class TutorialViewPager extends ViewPager {
    /**
     * True while pages advance toward the end; showNextPreview flips it at either end of the list.
     */
    private boolean isIncresed = true;
    private int currentPreviewPosition = 0;
    private TutorialViewPagerAdapter tutorialViewPagerAdapter;

    public TutorialViewPager(Context context) {
        super(context);
    }
    public TutorialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before showNextPreview or reset's later steps, since the page count is read
     * from the adapter created here.
     */
    public void init(FragmentManager fragmentManager) {
        tutorialViewPagerAdapter = new TutorialViewPagerAdapter(fragmentManager);
        setAdapter(tutorialViewPagerAdapter);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true consumes every touch before the pager handles it, which is what
                // blocks manual swiping.
                return true;
            }
        });
    }
    public void reset() {
        isIncresed = true;
        currentPreviewPosition = 0;
        // Jumps without animation, unlike the animated steps in showNextPreview.
        setCurrentItem(currentPreviewPosition, false);
    }

    public boolean isIncresed() {
        return isIncresed;
    }
    /**
     * With six pages, calls starting from 0 visit 1, 2, 3, 4 and 5. At 5 the direction flips, so
     * the next calls visit 4, 3, 2, 1 and 0, where it flips forward again.
     */
    public void showNextPreview() {
        if (isIncresed) {
            // 오른쪽 방향으로 계속움직임
            currentPreviewPosition++;
            setCurrentItem(currentPreviewPosition, true);
            // Checks whether one more step would pass the last index (at position 5, 6 > 5), so
            // the next call moves backward instead.
            if (currentPreviewPosition + 1 > tutorialViewPagerAdapter.getCount() - 1) {
                currentPreviewPosition = tutorialViewPagerAdapter.getCount() - 1;
                isIncresed = false;
            }
        } else {
            // 왼쪽 방향으로 계속 움직임
            currentPreviewPosition--;
            setCurrentItem(currentPreviewPosition, true);
            // Mirrors the forward check: at position 0 the next step would be -1, so direction
            // turns forward again.
            if (currentPreviewPosition - 1 < 0) {
                currentPreviewPosition = 0;
                isIncresed = true;
            }
        }
    }

    private class TutorialViewPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<>();

        public TutorialViewPagerAdapter(FragmentManager fm) {
            super(fm);
            // Watch types run from 1 to 6 while pager positions run from 0 to 5, so page i shows
            // type i + 1.
            fragments.add(TutorialFragment.newInstance(1));
            fragments.add(TutorialFragment.newInstance(2));
            fragments.add(TutorialFragment.newInstance(3));
            fragments.add(TutorialFragment.newInstance(4));
            fragments.add(TutorialFragment.newInstance(5));
            fragments.add(TutorialFragment.newInstance(6));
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


    public static class TutorialFragment extends Fragment {
        private int watchType;
        public static Fragment newInstance(int watchType) {
            Fragment fragment = new TutorialFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("watchType", watchType);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Arguments are only set by newInstance, so the fragment must be created through it.
            watchType = getArguments().getInt("watchType");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_tutorial_watch, container, false);
            ImageView tutorial = (ImageView) view.findViewById(R.id.img_tutorial_watch);
            // A type outside 1 to 6 matches no case and leaves the image as inflated from the
            // layout.
            switch (watchType) {
                case 1:
                    tutorial.setImageResource(R.drawable.tutorial_watch_default1);
                    break;
                case 2:
                    tutorial.setImageResource(R.drawable.tutorial_watch_default2);
                    break;
                case 3:
                    tutorial.setImageResource(R.drawable.tutorial_watch_default3);
                    break;
                case 4:
                    tutorial.setImageResource(R.drawable.tutorial_watch_default4);
                    break;
                case 5:
                    tutorial.setImageResource(R.drawable.tutorial_watch_default5);
                    break;
                case 6:
                    tutorial.setImageResource(R.drawable.tutorial_watch_default6);
                    break;
            }
            return view;
        }
    }
}
