/*
 * Robolectric tests of the launch path: the splash screen leads to the tutorial or to
 * MainActivity2 depending on the PreferenceUtil tutorial flag, and the tutorial's pages play their
 * animations and lead to the main screen. Every test starts from Host.prepare(). playUntil
 * advances the main looper in 50 ms steps, drawing a frame after each. resOf reads which drawable
 * resource an ImageView shows, so a test can wait for a given frame of a page's animation.
 */
package com.nordador.owatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nordador.owatchface.indicator.LinePageIndicator;
import com.nordador.owatchface.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Host {

    @Before
    public void start() throws Exception {
        Host.prepare();
    }

    private TutorialActivity startTutorial() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Setup must already have finished the splash, so it hands over without a delay of its
        // own.
        assertTrue(splash.isFinishing());
        return Host.follow(splash, TutorialActivity.class);
    }

    /**
     * Lets the tutorial play, drawing frames as Android does so that animations run, until the
     * condition holds; false if it doesn't within the time given.
     */
    private boolean playUntil(TutorialActivity tutorial, int millis, BooleanSupplier condition) {
        // The condition is checked before each step, so one that already holds costs no time; 1700
        // ms allows at most 34 steps of 50 ms.
        for (int t = 0; t < millis && !condition.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Host.draw(tutorial);
        }
        // When time runs out, the loop header stops on t < millis without testing the condition,
        // so it is tested once more for the frame just drawn.
        return condition.getAsBoolean();
    }

    private int resOf(View view, int id) {
        // getCreatedFromResId is the Robolectric shadow's record of the resource the drawable was
        // loaded from; the id must name an ImageView in the given view with a drawable set, or
        // this throws.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void laterRunOpensTheMainScreen() {
        // With the tutorial flag set false, the splash leads to MainActivity2 instead of the
        // tutorial.
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setTutorial(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.follow(splash, MainActivity2.class);
    }

    @Test
    public void firstRunPlaysTheTutorialAndItsLastPageLeadsToTheMainScreen() {
        TutorialActivity tutorial = startTutorial();
        // On a first run the close button is hidden and back is ignored, so the tutorial can only
        // be left through its last page.
        assertEquals(View.GONE, tutorial.findViewById(R.id.tutorial_close).getVisibility());
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());

        // Page 1 pages its watch faces by itself.
        ViewPager faces = tutorial.findViewById(R.id.tutorial_viewpager);
        assertTrue(playUntil(tutorial, 1700, () -> faces.getCurrentItem() == 1));

        // Page 2 double-taps the watch, then presses its first sign-in button.
        ViewPager pages = tutorial.findViewById(R.id.viewpager);
        pages.setCurrentItem(1);
        View page2 = pages.getChildAt(1);
        // Selecting page 2 starts its animation; the wait ends when its image shows
        // tutorial_sns_select1, within 2500 ms (50 steps).
        assertTrue(playUntil(tutorial, 2500, () -> resOf(page2, R.id.img_tutorial) == R.drawable.tutorial_sns_select1));

        // The indicator follows, and the page shown restarts: page 3 presses its right button.
        pages.setCurrentItem(2);
        Bitmap lines = Bitmap.createBitmap(320, 24, Bitmap.Config.ARGB_8888);
        LinePageIndicator indicator = tutorial.findViewById(R.id.indicator);
        // Laying the indicator out at the bitmap's size makes its drawing fall on the bitmap's
        // coordinates.
        indicator.layout(0, 0, 320, 24);
        indicator.draw(new android.graphics.Canvas(lines));
        // Both probes sit on the middle row, 16 px either side of the centre x of 160: the right
        // one must be opaque white and the left one white at alpha 0x66, so with index 2 selected
        // the highlight lies right of centre.
        assertEquals(0xFFFFFFFF, lines.getPixel(160 + 4 + 12, 12));
        assertEquals(0x66FFFFFF, lines.getPixel(160 - 4 - 12, 12));
        View page3 = pages.getChildAt(2);
        assertTrue(playUntil(tutorial, 1700, () -> resOf(page3, R.id.img_btn_right) == R.drawable.tutorial_sns_right_pressed));

        pages.setCurrentItem(3);
        tutorial.findViewById(R.id.tutorial_start).performClick();
        // Pressing start on the last page clears the first-run flag and then finishes toward
        // MainActivity2.
        assertFalse(PreferenceUtil.getInstance(tutorial).isFirst());
        assertTrue(tutorial.isFinishing());
        Host.follow(tutorial, MainActivity2.class);
    }

    @Test
    public void aRecreatedTutorialPlaysThePageItShows() {
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(2);
        TutorialActivity tutorial = controller.recreate().get();
        ViewPager pages = tutorial.findViewById(R.id.viewpager);
        assertEquals(2, pages.getCurrentItem());
        // The earlier page views belong to the destroyed activity, so page 3 is found through the
        // tag that FragmentPagerAdapter gives each fragment: android:switcher, the pager id, then
        // the position.
        View page3 = tutorial.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2").getView();
        // Passes only if the restored pager restarts the animation of the page it shows.
        assertTrue(playUntil(tutorial, 1700, () -> resOf(page3, R.id.img_btn_right) == R.drawable.tutorial_sns_right_pressed));
    }

    @Test
    public void tutorialFromTheMainScreenHasItsCloseButton() {
        // With the flag false, as when opened from the main screen, the close button shows and
        // finishes the tutorial into MainActivity2.
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setTutorial(false);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        View close = tutorial.findViewById(R.id.tutorial_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(tutorial.isFinishing());
        Host.follow(tutorial, MainActivity2.class);
    }

    @Test
    public void testActivityOpensWithTheMainLayout() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertNotNull(test.findViewById(R.id.activity_main_social_list));
    }
}
