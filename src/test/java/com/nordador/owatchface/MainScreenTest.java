/*
 * Drives the main screen as the app reaches it. Before each test, the singletons are reset and the
 * tutorial flag cleared, so that the splash goes on to MainActivity2, which Host.follow checks.
 * The setup then waits until the window draws and the preview pager holds six faces. Tests click
 * views by id, read their text, and check the stored preferences and what a connected watch
 * received. The last test counts a queued task on the main looper by reflection.
 */
package com.nordador.owatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordador.owatchface.util.PreferenceUtil;
import com.nordador.owatchface.views.PreviewView;
import com.nordador.owatchface.views.utils.PreviewDrawUtil;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Host {
    MainActivity2 main;
    PreferenceUtil preferences;

    @Before
    public void start() throws Exception {
        Host.prepare();
        preferences = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        preferences.setTutorial(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main = Host.follow(splash, MainActivity2.class);
        ViewGroup pager = main.findViewById(R.id.preview_viewpager);
        // Each poll draws the whole window, which keeps frames coming while the pager fills; the
        // wait ends once the pager has six pages.
        Host.waitFor(() -> Host.draw(main) != null && pager.getChildCount() == 6);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void sixFacesAreDrawnFromTheirBitmaps() {
        // Each face paints its own background image; near the rim, beyond the hands' reach.
        int[] rims = new int[6];
        // drawWatch numbers faces from 1 to 6, stored here at face - 1. The sample point is the
        // bottom centre, six pixels above the edge of the 260-pixel canvas.
        for (int face = 1; face <= 6; face++) {
            Bitmap bitmap = Bitmap.createBitmap(260, 260, Bitmap.Config.ARGB_8888);
            PreviewDrawUtil.getInstance().drawWatch(face, new Canvas(bitmap));
            rims[face - 1] = bitmap.getPixel(130, 254);
        }
        // Only faces 1 and 3 are matched against exact colours; the others just have to differ
        // from one another, which tells their backgrounds apart without fixing their values.
        assertEquals(0xFF1B2A41, rims[0]);
        assertEquals(0xFF4E342E, rims[2]);
        assertNotEquals(rims[0], rims[5]);
        assertNotEquals(rims[3], rims[4]);
    }

    @Test
    public void arrowsPageThePreviewAndTheTitleFollows() {
        // One right arrow moves to the second face: the title follows, the bottom selector appears
        // and the left arrow shows. Going back to the first face hides the left arrow again, since
        // there is no face before it.
        click(R.id.activity_main_clock_type_right);
        assertEquals(main.getString(R.string.watch_name_2), text(R.id.activity_main_clock_type_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_bottom_selector).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_clock_type_left).getVisibility());
        click(R.id.activity_main_clock_type_left);
        assertEquals(main.getString(R.string.watch_name_1), text(R.id.activity_main_clock_type_text));
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_clock_type_left).getVisibility());
    }

    @Test
    public void applyStoresTheChoiceAndSendsItToTheWatch() throws Exception {
        // The watch connects before any change, so its received list holds the message that apply
        // sends.
        SAPeerAgent watch = Host.connectWatch();
        // Two right arrows reach the third face, and one click on the interval button moves it
        // from the stored 10 sec to 1 min.
        click(R.id.activity_main_clock_type_right);
        click(R.id.activity_main_clock_type_right);
        click(R.id.activity_main_change_background_every_btn);
        assertEquals("1 min", text(R.id.activity_main_change_background_every_btn));
        click(R.id.activity_main_apply);

        // Apply stores the face as type 3, its number counted from 1, and the interval in
        // milliseconds: 1 min is 60 * 1000.
        assertEquals(3, preferences.getWatchType());
        assertEquals(60 * 1000, preferences.getIntervalChangeBg());
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_bottom_selector).getVisibility());
        // Only the last message received is checked, so whatever was sent before apply does not
        // matter.
        List<String> sent = watch.getReceived();
        JSONObject preference = new JSONObject(sent.get(sent.size() - 1));
        assertEquals("preference", preference.getString("msgId"));
        assertEquals(3, preference.getInt("watchType"));
        assertEquals(60000, preference.getLong("bgInterval"));

        // A new MainActivity2 reads the interval back from storage, which shows that apply saved
        // it and did not only change the button.
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertEquals("1 min", text(R.id.activity_main_change_background_every_btn));
    }

    @Test
    public void cancelRestoresTheStoredChoiceAndTheIntervalCycles() {
        // The interval button cycles through three values: from the stored 10 sec it goes to 1
        // min, then 5 min, then back to 10 sec. The fourth click leaves it on 1 min before cancel.
        click(R.id.activity_main_clock_type_right);
        click(R.id.activity_main_change_background_every_btn);
        click(R.id.activity_main_change_background_every_btn);
        assertEquals("5 min", text(R.id.activity_main_change_background_every_btn));
        click(R.id.activity_main_change_background_every_btn);
        assertEquals("10 sec", text(R.id.activity_main_change_background_every_btn));
        click(R.id.activity_main_change_background_every_btn);
        click(R.id.activity_main_cancel);

        // Cancel drops the unapplied page and interval. The pager returns to index 0, which is
        // stored type 1, and the button returns to 10 sec.
        assertEquals(0, main.preview.getCurrentItem());
        assertEquals("10 sec", text(R.id.activity_main_change_background_every_btn));
        assertEquals(1, preferences.getWatchType());
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_bottom_selector).getVisibility());
    }

    @Test
    public void moreMenuOpensTheTutorialAndAboutShowsTheVersion() {
        // The popup opened by the more button is recorded on the application, so it is fetched
        // from there; About then opens a dialog that shows the version.
        click(R.id.activity_main_more);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.more_about).performClick();
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_about_txt_version);
        assertEquals("Version 1.0", version.getText().toString());

        // The second click opens a new popup, so it is fetched again. Tutorial is checked by the
        // intent it starts, without running that activity.
        click(R.id.activity_main_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.more_tutorial).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backgroundShowsTheServicesPhotos() throws Exception {
        // Signed in nowhere, the combined list is Flickr's public one.
        ImageView background = main.findViewById(R.id.preview_background);
        Host.waitFor(() -> background.getDrawable() != null);
        assertTrue(background.getDrawable().getIntrinsicWidth() > 0);

        // A refresh fetches again and the rotation goes on with one tick, not one more per refresh.
        background.setImageDrawable(null);
        main.preview.refresh();
        Host.waitFor(() -> background.getDrawable() != null);
        // PreviewView's private runnable is the rotation tick. Exactly one queued copy means
        // refresh removed the earlier posting before posting it again.
        Field tick = PreviewView.class.getDeclaredField("runnable");
        tick.setAccessible(true);
        assertEquals(1, queued((Runnable) tick.get(main.preview)));
    }

    /** How many times the main looper's queue holds the task. */
    private static int queued(Runnable task) throws Exception {
        // Walks the queue's linked list of pending messages, from the private mMessages head along
        // each message's next field, and matches them by callback identity.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int count = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            if (m.getCallback() == task) {
                count++;
            }
        }
        return count;
    }
}
