/*
 * End-to-end Robolectric tests of the link between the phone app and a watch peer. start() marks
 * the tutorial done, connects a watch through Host.connectWatch, opens MainActivity2 and waits
 * until the watch has received request_check_version, so each test begins with the link up.
 * Messages are JSON strings keyed by msgId: ask sends one on CHANNEL and waits for the phone's
 * reply with a given msgId, while other messages go out through watch.send directly. Photo tests
 * sign in to every service first, and Host.server answers their requests and records likes.
 */
package com.nordador.owatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.nordador.owatchface.extenal.tumblr.TumblrSession;
import com.nordador.owatchface.util.PreferenceUtil;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/** The watch, connected to the service that the main screen bound, and each message of the link. */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest extends Host {
    /**
     * Every message the watch sends in these tests goes out on this channel id.
     */
    static final int CHANNEL = 133;
    Application app;
    SAPeerAgent watch;
    MainActivity2 main;

    @Before
    public void start() throws Exception {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance(app).setTutorial(false);
        watch = Host.connectWatch();
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Waiting for the version check means the link is up before a test sends its own messages.
        Host.waitFor(() -> watch.getReceived().stream().anyMatch(m -> m.contains("request_check_version")));
    }

    /** The watch sends a message and waits for the phone's reply with the given msgId. */
    private JSONObject ask(String message, String replyId) throws Exception {
        // Only messages received after this point are searched, so a reply with the same msgId
        // from an earlier ask can't be taken for this one.
        int before = watch.getReceived().size();
        watch.send(CHANNEL, message);
        JSONObject[] reply = new JSONObject[1];
        Host.waitFor(() -> {
            List<String> received = watch.getReceived();
            for (String m : received.subList(before, received.size())) {
                try {
                    // Every message received after the send must parse as JSON with a msgId;
                    // otherwise the JSON exception is rethrown as an AssertionError from the
                    // condition.
                    if (new JSONObject(m).getString("msgId").equals(replyId)) {
                        reply[0] = new JSONObject(m);
                        return true;
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            return false;
        });
        return reply[0];
    }

    /**
     * Collects the id of every item; duplicates collapse, so the set can be smaller than the
     * array.
     */
    private Set<String> ids(JSONArray items) throws Exception {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < items.length(); i++) {
            ids.add(items.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    @Test
    public void aWatchConnects() {
        assertTrue(Host.service.isConnection());
        assertEquals(app.getString(R.string.ConnectionEstablishedMsg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWatchBelowTwoGetsTheUpdateDialog() throws Exception {
        // Version 1.9.5 is answered with watchType 1 and, later on the main thread, the update
        // guide dialog.
        JSONObject preference = ask("{\"msgId\":\"preference\",\"version\":\"1.9.5\"}", "preference");
        assertEquals(1, preference.getInt("watchType"));
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_title);
        assertEquals(app.getString(R.string.update_guide_title), title.getText().toString());
    }

    @Test
    public void aWatchAtTwoGetsNoUpdateDialog() throws Exception {
        ask("{\"msgId\":\"preference\",\"version\":\"2.0.0\"}", "preference");
        Host.waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void combinedPhotosInterleaveAndTheNextPageHoldsOnlyNewOnes() throws Exception {
        Host.signInEverywhere(app);
        // A phone away from UTC.
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Tokyo"));
        JSONObject first;
        try {
            first = ask("{\"msgId\":\"request_social_data\"}", "request_social_data");
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
        assertEquals("1", first.getString("mobileVersion"));
        assertTrue(first.getBoolean("networkOnline"));
        JSONArray items = first.getJSONArray("data");
        // The first five items take one photo from each service, in this order.
        String[] order = {"PINTEREST", "INSTAGRAM", "FLICKR", "TUMBLR", "FACEBOOK"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], items.getJSONObject(i).getString("type"));
        }
        // 70 photos in all; the failing-service test shows Tumblr's share is 20 (70 minus 60), the
        // single-service test Instagram's 10.
        assertEquals(10 + 10 + 20 + 20 + 10, items.length());
        // Each service's first photo was posted at the same instant; Facebook gives it with an offset.
        assertEquals(items.getJSONObject(2).getLong("time"), items.getJSONObject(4).getLong("time"));

        // Asked after the zones are restored; 25 items are five from each of the five services.
        JSONArray next = ask("{\"msgId\":\"request_social_data_next\"}", "request_social_data_next").getJSONArray("data");
        assertEquals(5 * 5, next.length());
        Set<String> repeated = ids(next);
        // retainAll leaves the ids present on both pages, which must be none; the set is printed
        // on failure.
        repeated.retainAll(ids(items));
        assertTrue(repeated.toString(), repeated.isEmpty());
    }

    @Test
    public void aServiceThatFailsLeavesTheOthersPhotos() throws Exception {
        Host.signInEverywhere(app);
        // Tumblr no longer takes the stored token.
        TumblrSession.getInstance(app).store("jane-doe", "revoked", "secret", "https://api.tumblr.com/v2/blog/jane-doe/avatar");
        JSONArray items = ask("{\"msgId\":\"request_social_data\"}", "request_social_data").getJSONArray("data");
        assertEquals(10 + 10 + 20 + 10, items.length());
    }

    @Test
    public void onePhotoServiceIsAskedByItsType() throws Exception {
        Host.signInEverywhere(app);
        // snsType limits both pages to that service: 10 Instagram items, then 5 more, of which
        // only the first is checked against the first page.
        JSONArray items = ask("{\"msgId\":\"request_social_data\",\"snsType\":\"INSTAGRAM\"}", "request_social_data").getJSONArray("data");
        assertEquals(10, items.length());
        for (int i = 0; i < items.length(); i++) {
            assertEquals("INSTAGRAM", items.getJSONObject(i).getString("type"));
        }
        JSONArray next = ask("{\"msgId\":\"request_social_data_next\",\"snsType\":\"INSTAGRAM\"}", "request_social_data_next").getJSONArray("data");
        assertEquals(5, next.length());
        assertFalse(ids(items).contains(next.getJSONObject(0).getString("id")));
    }

    @Test
    public void likesFromTheWatchReachEachService() throws Exception {
        Host.signInEverywhere(app);
        JSONArray items = ask("{\"msgId\":\"request_social_data\"}", "request_social_data").getJSONArray("data");
        // Starts at index 1, so the Pinterest item is not liked; each like sends the item's JSON
        // back as data.
        for (int i = 1; i < 5; i++) {
            watch.send(CHANNEL, new JSONObject().put("msgId", "request_i_like_it").put("data", items.getJSONObject(i)).toString());
        }
        // The server records each like as service, user id and photo id; waiting for exactly four
        // means each message produced one.
        Host.waitFor(() -> Host.server.likes.size() == 4);
        assertTrue(Host.server.likes.contains("instagram/1574083/" + items.getJSONObject(1).getString("id")));
        assertTrue(Host.server.likes.contains("flickr/12345678@N00/" + items.getJSONObject(2).getString("id")));
        assertTrue(Host.server.likes.contains("tumblr/1/" + items.getJSONObject(3).getString("id")));
        assertTrue(Host.server.likes.contains("facebook/100001/" + items.getJSONObject(4).getString("id")));
    }

    @Test
    public void showOnDeviceOpensEachServicesPage() throws Exception {
        Host.signInEverywhere(app);
        JSONArray items = ask("{\"msgId\":\"request_social_data\"}", "request_social_data").getJSONArray("data");
        String[] pages = {"https://www.pinterest.com/pin/pi1000/", "https://www.instagram.com/p/in1000/",
                "https://flickr.com/photos/12345678@N00/fl1000", "https://blog-0.tumblr.com/post/900000",
                "http://www.facebook.com/100001_900000"};
        for (int i = 0; i < 5; i++) {
            watch.send(CHANNEL, new JSONObject().put("msgId", "request_show_on_device").put("data", items.getJSONObject(i)).toString());
            Intent[] opened = new Intent[1];
            // getNextStartedActivity removes the intent it returns, so each pass waits for the
            // page this item opened; the array carries it out of the lambda.
            Host.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
            assertEquals(pages[i], opened[0].getDataString());
        }
    }

    @Test
    public void goToMobileOpensTheApp() throws Exception {
        watch.send(CHANNEL, "{\"msgId\":\"request_go_to_mobile\"}");
        Intent[] opened = new Intent[1];
        Host.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SplashActivity.class.getName(), opened[0].getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is what Android requires to start an activity from a context that
        // is not an activity.
        assertTrue((opened[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aLostLinkReceivesNothingMore() {
        // After the watch disconnects, neither a refresh nor a preference push reaches it, and
        // sendPreference returns false.
        watch.disconnect(0);
        assertFalse(Host.service.isConnection());
        int before = watch.getReceived().size();
        Host.service.requestRefresh();
        assertFalse(Host.service.sendPreference());
        assertEquals(before, watch.getReceived().size());
    }

    @Test
    public void lowMemoryClosesTheLinkAndARemovedTaskRestartsTheService() {
        // onLowMemory drops the link as a disconnect would; onTaskRemoved then leaves an alarm
        // scheduled with AlarmManager.
        Host.service.onLowMemory();
        assertFalse(Host.service.isConnection());
        assertFalse(Host.service.sendPreference());

        Host.service.onTaskRemoved(new Intent());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
