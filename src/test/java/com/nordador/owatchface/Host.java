package com.nordador.owatchface;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.nordador.owatchface.extenal.flickr.FlickrSession;
import com.nordador.owatchface.extenal.instagram.InstagramSession;
import com.nordador.owatchface.extenal.pinterest.PinterestSession;
import com.nordador.owatchface.extenal.tumblr.TumblrSession;
import com.nordador.owatchface.service.SAPServiceProvider;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.PhotoServicesServer;

/**
 * The host's part, for the tests and the start: the photo services' stand-in server runs,
 * bindService reaches the real watch-link service, and the app's process-wide singletons start
 * afresh with each application, as they do in a new process.
 */
public class Host {
    public static PhotoServicesServer server;
    public static SAPServiceProvider service;

    private static boolean urlConnectionsLikeAndroid;

    /**
     * The servers are there, and the network works as Android's, before the app starts: each test
     * class extends Host for this.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        if (!urlConnectionsLikeAndroid) {
            // Android's HttpURLConnection is OkHttp's; the JVM's differs where the Facebook SDK
            // leans on it (it refuses a GET once chunked streaming is set).
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
            urlConnectionsLikeAndroid = true;
        }
        server = PhotoServicesServer.start();
    }

    public static void prepare() throws Exception {
        for (String name : new String[] {"util.PreferenceUtil", "manager.SocialManager", "dialogs.DialogUtil",
                "util.SystemManager", "views.utils.PreviewDrawUtil", "extenal.facebook.FacebookSession",
                "extenal.flickr.FlickrSession", "extenal.instagram.InstagramSession",
                "extenal.pinterest.PinterestSession", "extenal.tumblr.TumblrSession"}) {
            Field field = Class.forName("com.nordador.owatchface." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        server.unavailable.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Android grants the manifest's normal permissions at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        // The device's battery reports its level, as Android's sticky broadcast does.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // This device has no Google Play services, whose advertising id the Facebook SDK asks for.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        service = Robolectric.buildService(SAPServiceProvider.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SAPServiceProvider.class),
                new ComponentName(app, SAPServiceProvider.class), service.onBind(null));
    }

    /** Starts the activity that the given one started last, as Android does. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (!next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + next.getComponent() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds, while
     * worker threads and the server answer.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Draws the activity's window, as Android draws each frame; the bitmap holds what it shows. */
    public static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The user approves in a web sign-in dialog: the page its WebView loads answers with the
     * redirect to the app's callback, which the dialog's WebViewClient receives.
     */
    public static void approve(Dialog dialog) throws Exception {
        WebView webView = find(dialog.getWindow().getDecorView(), WebView.class);
        String location = redirectOf(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
    }

    /** Where the server's page redirects to. */
    public static String redirectOf(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (connection.getResponseCode() != 302) {
            throw new AssertionError(url + " answered " + connection.getResponseCode());
        }
        return connection.getHeaderField("Location");
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs in to all five services with tokens the stand-in server issued. */
    public static void signInEverywhere(Context context) {
        FlickrSession.getInstance(context).storeAccessToken("Jane%20Doe", server.issueToken("flickr"), "secret", "12345678@N00", "janedoe", "https://flickr.com/buddyicons/12345678@N00.jpg");
        TumblrSession.getInstance(context).store("jane-doe", server.issueToken("tumblr"), "secret", "https://api.tumblr.com/v2/blog/jane-doe/avatar");
        InstagramSession.getInstance(context).storeAccessToken(server.issueToken("instagram"), "1574083", "jane.doe", "Jane Doe", null);
        PinterestSession.getInstance(context).store("janedoe", null, server.issueToken("pinterest"), "424242");
        AccessToken.setCurrentAccessToken(new AccessToken(server.issueToken("facebook"), PhotoServicesServer.FACEBOOK_APP_ID, "100001",
                Arrays.asList("user_posts", "publish_actions"), null, AccessTokenSource.WEB_VIEW, null, null, null));
    }

    /** A watch that connects to the running service. */
    public static SAPeerAgent connectWatch() throws Exception {
        SAPeerAgent watch = new SAPeerAgent();
        watch.connect(service);
        return watch;
    }
}
