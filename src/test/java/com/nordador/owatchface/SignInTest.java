package com.nordador.owatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;
import com.nordador.owatchface.extenal.facebook.FacebookSession;
import com.nordador.owatchface.extenal.flickr.FlickrDialog;
import com.nordador.owatchface.extenal.flickr.FlickrSession;
import com.nordador.owatchface.extenal.instagram.InstagramDialog;
import com.nordador.owatchface.extenal.instagram.InstagramSession;
import com.nordador.owatchface.extenal.pinterest.PinterestSession;
import com.nordador.owatchface.extenal.tumblr.TumblrDialog;
import com.nordador.owatchface.extenal.tumblr.TumblrSession;
import com.nordador.owatchface.util.PreferenceUtil;
import com.pinterest.android.pdk.PDKClient;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in and out from the social list. Rows: 1 Pinterest, 2 Instagram, 3 Flickr, 4 Tumblr,
 * 5 Facebook, signed-in ones first.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends Host {
    MainActivity2 main;
    SAPeerAgent watch;

    @Before
    public void start() throws Exception {
        Host.prepare();
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setTutorial(false);
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The rows only appear after start, so this wait has to pass before any test looks one up.
        Host.waitFor(() -> main.socialList.getChildCount() > 0);
        watch = Host.connectWatch();
    }

    /** The row at a position, scrolled into view. */
    private RecyclerView.ViewHolder row(int position) {
        // A RecyclerView holds view holders only for rows that are laid out. Scrolling to the row
        // and idling the looper lays it out, so the lookup does not return null for a row that was
        // off screen.
        main.socialList.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return main.socialList.findViewHolderForAdapterPosition(position);
    }

    private void tapRow(int position) {
        row(position).itemView.performClick();
    }

    private String rowName(int position) {
        RecyclerView.ViewHolder holder = row(position);
        return ((TextView) holder.itemView.findViewById(R.id.social_list_item_sign_in_txt)).getText().toString();
    }

    private void signInThroughWebDialog(int row, Class<? extends Dialog> dialogType) throws Exception {
        tapRow(row);
        // The tap need not open the dialog at once, so the wait polls until the latest dialog is
        // of the expected type before approving it.
        Host.waitFor(() -> dialogType.isInstance(ShadowDialog.getLatestDialog()));
        Host.approve(ShadowDialog.getLatestDialog());
    }

    /** The signed-in row comes first, with the user's name and picture, and the watch is told. */
    private void assertSignedIn(String name) throws Exception {
        // These are three separate waits, each allowed Host.waitFor's 15 seconds: the top row's
        // name, then its picture, then any received watch message that contains request_refresh.
        Host.waitFor(() -> rowName(0).equals(name));
        Host.waitFor(() -> ((ImageView) row(0).itemView.findViewById(R.id.social_list_item_profile_img)).getDrawable() != null);
        Host.waitFor(() -> watch.getReceived().stream().anyMatch(m -> m.contains("request_refresh")));
    }

    @Test
    public void flickrSignsInThroughItsWebDialog() throws Exception {
        // Row 2 is Flickr while nothing is signed in; once approved, Flickr's signed-in row moves
        // to position 0.
        signInThroughWebDialog(2, FlickrDialog.class);
        assertSignedIn("janedoe");
        assertTrue(FlickrSession.getInstance(main).isLogin());
    }

    @Test
    public void tumblrSignsInThroughItsWebDialog() throws Exception {
        signInThroughWebDialog(3, TumblrDialog.class);
        assertSignedIn("jane-doe");
        assertTrue(TumblrSession.getInstance(main).isLogin());
    }

    @Test
    public void tumblrSignInThatCannotReadTheUserFails() throws Exception {
        // Marking the user-info path unavailable makes the server refuse that call. The toast
        // count is taken first so that a new toast can be told from earlier ones; the session must
        // then stay signed out, and row 3 must keep its sign-in label.
        Host.server.unavailable.add("api.tumblr.com/v2/user/info");
        int toasts = ShadowToast.shownToastCount();
        signInThroughWebDialog(3, TumblrDialog.class);
        Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(TumblrSession.getInstance(main).isLogin());
        assertEquals(main.getString(R.string.social_list_item_sign_in), rowName(3));
    }

    @Test
    public void instagramSignsInThroughItsWebDialog() throws Exception {
        signInThroughWebDialog(1, InstagramDialog.class);
        assertSignedIn("jane.doe");
        assertTrue(InstagramSession.getInstance(main).isLogin());
    }

    @Test
    public void pinterestSignsInThroughItsSdkAndTheScreenRestarts() throws Exception {
        // Row 0 is Pinterest. Its SDK starts an activity for a result, with the authorize URL as
        // its data. The server's redirect from that URL is returned as the PDK result extra.
        tapRow(0);
        Intent authorize = shadowOf(main).getNextStartedActivityForResult().intent;
        String redirect = Host.redirectOf(authorize.getDataString());
        shadowOf(main).receiveResult(authorize, Activity.RESULT_OK, new Intent().putExtra(PDKClient.PDKCLIENT_EXTRA_RESULT, redirect));
        // On success the screen finishes and starts a new MainActivity2, which follow runs; only
        // that new list shows janedoe first.
        Host.waitFor(() -> main.isFinishing());
        assertEquals("janedoe", PinterestSession.getInstance(main).getUserName());
        main = Host.follow(main, MainActivity2.class);
        Host.waitFor(() -> main.socialList.getChildCount() > 0 && rowName(0).equals("janedoe"));
    }

    @Test
    public void aSignedInRowAsksBeforeSigningOut() throws Exception {
        signInThroughWebDialog(2, FlickrDialog.class);
        assertSignedIn("janedoe");
        // A signed-in row asks before signing out: Cancel keeps the session and OK ends it, after
        // which Flickr goes back to its unsigned place at row 2.
        tapRow(0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_logout_title), ((TextView) ask.findViewById(R.id.txt_dialog_title)).getText().toString());
        ask.findViewById(R.id.cancel).performClick();
        assertTrue(FlickrSession.getInstance(main).isLogin());

        tapRow(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(FlickrSession.getInstance(main).isLogin());
        Host.waitFor(() -> rowName(2).equals(main.getString(R.string.social_list_item_sign_in)));
    }

    /** The SDK's own login activity, run as Android would, answers through the web dialog. */
    private void facebookGrants() throws Exception {
        // The login intent runs in a real FacebookActivity, with main set as its calling activity
        // so that it has a caller, as with startActivityForResult. Its result code and intent are
        // then handed to main.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, login.intent);
        shadowOf(controller.get()).setCallingActivity(main.getComponentName());
        FacebookActivity facebook = controller.setup().get();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        Host.approve(ShadowDialog.getLatestDialog());
        Host.waitFor(facebook::isFinishing);
        shadowOf(main).receiveResult(login.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
    }

    @Test
    public void facebookSignsInWithReadThenPublishPermissions() throws Exception {
        // Row 4 is Facebook. It needs two grants: the first login is for read permissions, and the
        // second is for publish permissions, hence the check for publish_actions.
        tapRow(4);
        facebookGrants();
        facebookGrants();
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
        assertSignedIn("Jane Doe");
        assertTrue(FacebookSession.getIntance(main).isLogin());
    }
}
