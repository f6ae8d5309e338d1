package com.nordador.owatchface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordador.owatchface.util.OathUtil;
import com.nordador.owatchface.util.PierTextView;
import com.nordador.owatchface.views.CustomLinearLayoutManager;
import com.nordador.watchlib.DrawUtils;
import com.nordador.watchlib.MoonPhaseUtil;
import com.nordador.watchlib.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The library parts that other code calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends Host {
    /**
     * JUnit creates a new test instance for each test method, so this field holds the application
     * Robolectric set up for the test being run.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void moonPhaseOfAKnownNewMoonAndFullMoon() {
        // New moon on 6 January 2000, full moon on 21 January 2000.
        double newMoon = MoonPhaseUtil.getInstance().computeMoonPhase(new GregorianCalendar(2000, Calendar.JANUARY, 6));
        double fullMoon = MoonPhaseUtil.getInstance().computeMoonPhase(new GregorianCalendar(2000, Calendar.JANUARY, 21));
        // A new moon sits at either end of the 0 to 1 cycle, so a value just below 1 counts as
        // much as one just above 0; hence the check on both ends within 0.03.
        assertTrue(String.valueOf(newMoon), newMoon < 0.03 || newMoon > 0.97);
        assertEquals(0.5, fullMoon, 0.03);
        // The degree form is not the fraction times 360: at the full moon the fraction is 0.5, yet
        // the degrees are expected near 90, within 6 either way.
        assertEquals(90, MoonPhaseUtil.getInstance().getMoonPhaseDeg(new GregorianCalendar(2000, Calendar.JANUARY, 21)), 6);
    }

    @Test
    public void drawUtilsScalesAndCutsNumberStrips() {
        DrawUtils draw = DrawUtils.getInstance();
        // init takes the face's width in pixels. With 720 the scale is expected to be 2, and the
        // scaled background must come out exactly 720 wide.
        draw.init(720);
        assertEquals(2f, draw.getScale(), 0.001);
        // Images are laid out for a 640-wide face.
        assertEquals(720, draw.scaledBitmap(app.getResources(), R.drawable.default_bg).getWidth());

        // A strip of ten cells, each 10 pixels high and of its own colour.
        Bitmap strip = Bitmap.createBitmap(10, 100, Bitmap.Config.ARGB_8888);
        // Integer division gives each 10-row cell its own red level: rows 0 to 9 get red 0, rows
        // 30 to 39 get red 60, and the last cell gets 180.
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 10; x++) {
                strip.setPixel(x, y, Color.rgb(y / 10 * 20, 0, 0));
            }
        }
        // Cell 3 of 10-pixel cells is rows 30 to 39, whose red is 60. The first and last rows of
        // the result are both checked, so a cut shifted by one row in either direction would fail.
        Bitmap three = draw.getTextBitmap(strip, 10, 3);
        assertEquals(10, three.getHeight());
        assertEquals(Color.rgb(60, 0, 0), three.getPixel(5, 0));
        assertEquals(Color.rgb(60, 0, 0), three.getPixel(5, 9));

        // getSingleDigitNumger picks a decimal digit by place. 7 gives 0 at place 0 and 7 at place
        // 1, and 42 gives 4 at place 0, so place 0 is the tens digit and place 1 the units.
        assertEquals(0, draw.getSingleDigitNumger(7, 0));
        assertEquals(7, draw.getSingleDigitNumger(7, 1));
        assertEquals(4, draw.getSingleDigitNumger(42, 0));
    }

    @Test
    public void systemUtilsReadsTheBatteryAndVibrates() {
        // A newer sticky broadcast replaces the earlier one, so the reading is this one's level
        // over its scale: 45 / 100 = 0.45.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        assertEquals(0.45f, SystemUtils.getBatteryIntent(app), 0.0001);

        SystemUtils.vibrateOnce(app);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // One vibration is expected as the pattern of no delay, then 50 ms on.
        assertArrayEquals(new long[] {0, 50}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void oathUtilSignsEncodesAndHashes() throws Exception {
        // The HMAC-SHA1 example of the OAuth 1.0 specification (appendix A.5).
        String base = "GET&http%3A%2F%2Fphotos.example.net%2Fphotos&file%3Dvacation.jpg%26oauth_consumer_key%3Ddpf43f3p2l4k3l03"
                + "%26oauth_nonce%3Dkllo9940pd9333jh%26oauth_signature_method%3DHMAC-SHA1%26oauth_timestamp%3D1191242096"
                + "%26oauth_token%3Dnnch734d00sl2jdk%26oauth_version%3D1.0%26size%3Doriginal";
        // The key is the consumer secret and the token secret joined by '&', which is how OAuth
        // 1.0 HMAC-SHA1 signing builds its key; the result is Base64, not hex.
        assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=", OathUtil.getBase64_SHA1(base, "kd94hf93k423kf44&pfkkdhi9sl3r4s00"));

        // A space must become %20 rather than '+', and '*' and '/' must be escaped while '~' is
        // left alone. This is the percent-encoding OAuth needs, and it differs from URLEncoder's
        // form encoding.
        assertEquals("a%20b%2A~%2Fc", OathUtil.urlEncode("a b*~/c"));
        // md5 is expected to return lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", OathUtil.md5("abc"));
        // RFC 4231, test case 2.
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                OathUtil.hashMac("what do ya want for nothing?", "Jefe"));
    }

    @Test
    public void pierTextViewTakesItsFontAndSizeFromItsAttributes() {
        // A bare Activity, once set up, is enough as the context for the views below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The pierSize attribute sets the text size in pixels, and the pier-bold typeface also
        // turns on fake bold in the paint flags.
        PierTextView bold = new PierTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pierSize, "20px").addAttribute(R.attr.pierTypeface, "pier-bold").build());
        assertEquals(20f, bold.getTextSize(), 0.001);
        assertTrue((bold.getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG) != 0);

        // With no attributes at all, the view still uses a font of its own: not the default one,
        // not the bold one, and without fake bold.
        PierTextView regular = new PierTextView(activity, Robolectric.buildAttributeSet().build());
        assertNotEquals(Typeface.DEFAULT, regular.getTypeface());
        assertNotEquals(regular.getTypeface(), bold.getTypeface());
        assertEquals(0, regular.getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG);
    }

    @Test
    public void customLinearLayoutManagerSmoothScrollsToItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row is 50 pixels high in a 300-pixel list, so about six rows show at once and
        // position 60 starts far off screen.
        RecyclerView list = new RecyclerView(activity);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        // The holders bind nothing; only the item count and row height matter to scrolling.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        // The explicit 300 by 300 size gives the list a real height to lay out in, and idling the
        // looper runs that first layout.
        activity.setContentView(list, new FrameLayout.LayoutParams(300, 300));
        shadowOf(Looper.getMainLooper()).idle();

        list.smoothScrollToPosition(60);
        // The smooth scroll is animated, so the looper's clock is run five seconds ahead before
        // checking that 60 lies within the visible range.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(layoutManager.findLastVisibleItemPosition() >= 60);
        assertTrue(layoutManager.findFirstVisibleItemPosition() <= 60);
    }
}
