/*
 * Signs a user in to Tumblr with three-legged OAuth 1.0, then reads and likes dashboard photo
 * posts with the stored tokens. startLoginProcess posts a signed request-token call and opens a
 * TumblrDialog on the authorize page. On its callback, getAccessToken posts a second signed call,
 * keeps the resulting token and secret in TumblrSession, and reports through
 * OAuthAuthenticationListener. getData and iLikeIt read those stored tokens on new threads. The
 * request token secret and progress dialog set in the first step are used by the second, so the
 * steps must run in that order.
 */
package com.nordador.owatchface.extenal.tumblr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nordador.owatchface.R;
import com.nordador.owatchface.data.SocialData;
import com.nordador.owatchface.manager.SocialManager;
import com.nordador.owatchface.util.OathUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.PhotoPost;
import com.tumblr.jumblr.types.Post;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TumblrApp {
    private static final String REQUEST_TOKEN_URL = "http://www.tumblr.com/oauth/request_token";
    private static final String AUTHORIZE_URL = "http://www.tumblr.com/oauth/authorize";
    private static final String ACCESS_TOKEN_URL = "http://www.tumblr.com/oauth/access_token";
    private static final String TAG = "TumblrAppAPI";
    /**
     * Set by startLoginProcess; every later sign-in success or failure goes to it, so it must be
     * set before either HTTP step returns.
     */
    private OAuthAuthenticationListener mListener;
    private Context mContext;
    /**
     * Shared singleton, so all TumblrApp instances see the same stored sign-in.
     */
    private TumblrSession session;
    /**
     * Filled from the request-token response; the secret becomes the second half of the signing
     * key in getAccessToken.
     */
    private String requestOauthToken;
    private String requestOauthTokenSecret;
    /**
     * Created when the authorize dialog opens and shown by getAccessToken, which therefore relies
     * on getRequestToken having succeeded first.
     */
    private ProgressDialog mProgress;
    /**
     * Built with the consumer key and secret only; getAccessToken adds the user's token before
     * asking for the user's name.
     */
    private JumblrClient jumblrClient;
    private SocialManager.OnCompleteListener onCompleteListener;
    /**
     * Replaced with a new list on each logged-in getData run and handed whole to the completion
     * listener.
     */
    private ArrayList<SocialData> datas = null;

    public TumblrApp(Context context) {
        mContext = context;
        jumblrClient = new JumblrClient(TumblrData.CLIENT_ID, TumblrData.CLIENT_SECRET);
        session = TumblrSession.getInstance(context);
    }


    /**
     * Starts the first OAuth step; the listener hears the outcome asynchronously, only after the
     * dialog and the access-token call finish.
     */
    public void startLoginProcess(OAuthAuthenticationListener listener, final Activity activity) {
        mListener = listener;
        getRequestToken(activity);
    }

    private void getRequestToken(final Activity activity) {
        // Timestamp is whole seconds and nonce the raw milliseconds, both from the clock: at 5123
        // ms they are "5" and "5123".
        String oauth_timestamp = String.valueOf((System.currentTimeMillis() / 1000)).trim();
        String oauth_nonce = String.valueOf(System.currentTimeMillis()).trim();

        // OAuth 1.0 signs the parameters sorted by name and joined with = and &, so these lines
        // stay in alphabetical order; a new parameter goes in its sorted place.
        String param = "";
        param += OathUtil.urlEncode("oauth_callback") + "=" + OathUtil.urlEncode(TumblrData.CALLBACK_URL) + "&";
        param += OathUtil.urlEncode("oauth_consumer_key") + "=" + OathUtil.urlEncode(TumblrData.CLIENT_ID) + "&";
        param += OathUtil.urlEncode("oauth_nonce") + "=" + OathUtil.urlEncode(oauth_nonce) + "&";
        param += OathUtil.urlEncode("oauth_signature_method") + "=" + OathUtil.urlEncode("HMAC-SHA1") + "&";
        param += OathUtil.urlEncode("oauth_timestamp") + "=" + OathUtil.urlEncode(oauth_timestamp) + "&";
        param += OathUtil.urlEncode("oauth_version") + "=" + OathUtil.urlEncode("1.0");

        // Signature base string: method, URL and parameter string, each percent-encoded and joined
        // by &.
        String signature = "";
        signature += OathUtil.urlEncode("POST");
        signature += "&" + OathUtil.urlEncode(REQUEST_TOKEN_URL);
        signature += "&" + OathUtil.urlEncode(param);

        // The signing key is the encoded consumer secret, then & and the encoded token secret,
        // left empty here because no token exists yet.
        String key = "";
        key += OathUtil.urlEncode(TumblrData.CLIENT_SECRET);
        key += "&" + OathUtil.urlEncode("");

        String oauthSignature = "";
        // If signing throws, the stack trace is printed and the request still goes out with an
        // empty signature.
        try {
            oauthSignature = OathUtil.getBase64_SHA1(signature, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // Sent as form fields; each value must equal what was signed above, or the server's
        // recomputed signature will not match.
        RequestParams params = new RequestParams();
        params.put("oauth_nonce", oauth_nonce);
        params.put("oauth_timestamp", oauth_timestamp);
        params.put("oauth_consumer_key", TumblrData.CLIENT_ID);
        params.put("oauth_signature", oauthSignature);
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_version", "1.0");
        params.put("oauth_callback", TumblrData.CALLBACK_URL);

        client.post(REQUEST_TOKEN_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The first pair's value is taken as the request token and the second's as its
                // secret, e.g. "oauth_token=a&oauth_token_secret=b&..." gives a and b.
                String[] responses = responseString.split("&");
                if (responses.length > 0) {
                    requestOauthToken = responses[0].split("=")[1];

                    requestOauthTokenSecret = responses[1].split("=")[1];

                    // The user approves access on this page, and Tumblr then redirects to the
                    // callback URL that TumblrDialog intercepts.
                    String url = AUTHORIZE_URL + "?oauth_token=" + requestOauthToken;

                    TumblrDialog.OAuthDialogListener listener = new TumblrDialog.OAuthDialogListener() {

                        @Override
                        public void onError(String value) {
                            // Covers back press and page load errors from the dialog; the dialog's
                            // message is replaced by the localized authorization-failed string.
                            mListener.onFail(mContext.getString(R.string.authorization_failed));

                        }

                        @Override
                        public void onComplete(String oauthToken, String oauthVerifier) {
                            // The dialog hands over the oauth_token and oauth_verifier query
                            // values from the callback redirect.
                            getAccessToken(oauthToken, oauthVerifier);

                        }
                    };

                    TumblrDialog dialog = new TumblrDialog(activity, url, listener);
                    // Prepared now with the activity so getAccessToken can show it; not
                    // cancelable, so the user waits out the token exchange.
                    mProgress = new ProgressDialog(activity);
                    mProgress.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The HTTP failure body is passed on as the error text.
                mListener.onFail(responseString);
            }
        });
    }

    private void getAccessToken(final String oauthToken, final String oauthVerifier) {
        // mProgress is set only in getRequestToken's success handler, the one path that leads
        // here.
        mProgress.setMessage(mContext.getString(R.string.getting_access_token));

        mProgress.show();

        String oauth_nonce = String.valueOf(System.currentTimeMillis()).trim();
        String oauth_timestamp = String.valueOf((System.currentTimeMillis() / 1000)).trim();
        final String clientId = TumblrData.CLIENT_ID.trim();

        // Same sorted parameter string as the request-token step, now with oauth_token and
        // oauth_verifier in their alphabetical places and without oauth_callback.
        String param = "";
        param += OathUtil.urlEncode("oauth_consumer_key") + "=" + OathUtil.urlEncode(clientId) + "&";
        param += OathUtil.urlEncode("oauth_nonce") + "=" + OathUtil.urlEncode(oauth_nonce) + "&";
        param += OathUtil.urlEncode("oauth_signature_method") + "=" + OathUtil.urlEncode("HMAC-SHA1") + "&";
        param += OathUtil.urlEncode("oauth_timestamp") + "=" + OathUtil.urlEncode(oauth_timestamp) + "&";
        param += OathUtil.urlEncode("oauth_token") + "=" + OathUtil.urlEncode(oauthToken) + "&";
        param += OathUtil.urlEncode("oauth_verifier") + "=" + OathUtil.urlEncode(oauthVerifier) + "&";
        param += OathUtil.urlEncode("oauth_version") + "=" + OathUtil.urlEncode("1.0");

        String signature = "";
        signature += OathUtil.urlEncode("POST");
        signature += "&" + OathUtil.urlEncode(ACCESS_TOKEN_URL);
        signature += "&" + OathUtil.urlEncode(param);

        String key = "";
        // Key is consumer secret & request token secret, so requestOauthTokenSecret must already
        // hold the first step's value.
        key += OathUtil.urlEncode(TumblrData.CLIENT_SECRET.trim());
        key += "&" + OathUtil.urlEncode(requestOauthTokenSecret);

        String oauthSignature = "";
        try {
            oauthSignature = OathUtil.getBase64_SHA1(signature, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("oauth_nonce", oauth_nonce);
        params.put("oauth_timestamp", oauth_timestamp);
        params.put("oauth_verifier", oauthVerifier);
        params.put("oauth_consumer_key", clientId);
        params.put("oauth_signature", oauthSignature);
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_token", oauthToken);
        params.put("oauth_version", "1.0");

        client.post(ACCESS_TOKEN_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mProgress.dismiss();
                // Each name=value pair goes into a map so token and secret are found by name
                // whatever their order, e.g. "oauth_token=t&oauth_token_secret=s" maps oauth_token
                // to t.
                String[] responses = responseString.split("&");

                Map<String, String> resMap = new HashMap<String, String>();

                for (int i = 0; i < responses.length; i++) {
                    String[] inner = responses[i].split("=");
                    resMap.put(inner[0], inner[1]);
                }

                final String oauth_token = resMap.get("oauth_token");
                final String oauth_token_secret = resMap.get("oauth_token_secret");

                // From here the shared client acts as the signed-in user.
                jumblrClient.setToken(oauth_token, oauth_token_secret);

                // The user lookup is a blocking network call, so it runs off the main thread;
                // onSuccess is then called from this worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String userName;
                        try {
                            userName = jumblrClient.user().getName();
                        } catch (final Exception e) {
                            // Reported on the main thread, as the earlier sign-in failures are.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onFail(e.getMessage());
                                }
                            });
                            return;
                        }
                        // Avatar URL is built from the blog name, e.g. user "x" gives
                        // .../v2/blog/x/avatar.
                        String userProfileImageUrl = "https://api.tumblr.com/v2/blog/" + userName + "/avatar";

                        TumblrBean bean = new TumblrBean();
                        bean.setName(userName);
                        bean.setOauthToken(oauth_token);
                        bean.setOauthTokenSecret(oauth_token_secret);
                        bean.setProfileImage(userProfileImageUrl);

                        // Persisting the token and secret makes isLogin true, which getData and
                        // iLikeIt depend on.
                        session.store(bean.getName(), bean.getOauthToken(), bean.getOauthTokenSecret(), bean.getProfileImage());

                        mListener.onSuccess(bean);
                    }
                }).start();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mProgress.dismiss();
                mListener.onFail(responseString);
            }
        });
    }

    /**
     * offset is a page number. Without a stored sign-in the listener gets null at once on the
     * calling thread; otherwise a worker thread gives it null on a failed fetch or the new list.
     */
    public void getData(final SocialManager.OnCompleteListener completeListener, final int offset) {
        onCompleteListener = completeListener;

        if (session.isLogin()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    datas = new ArrayList<>();

                    // A fresh client built from the stored tokens, so fetching works even if this
                    // instance never ran the sign-in.
                    JumblrClient jumblrClient = new JumblrClient(TumblrData.CLIENT_ID, TumblrData.CLIENT_SECRET);
                    jumblrClient.setToken(session.getAccessToken(), session.getAccessTokenSecret());

                    Map<String, String> params = new HashMap<String, String>();
                    // Asks only for photo posts, which the loop below relies on when it casts each
                    // post to PhotoPost.
                    params.put("type", "photo");
                    // offset counts posts and the dashboard's pages hold 20 (its default limit), so
                    // page n starts at post 20n
                    params.put("offset", "" + offset * 20);
                    final List<Post> userDashboard;
                    try {
                        userDashboard = jumblrClient.userDashboard(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                        completeListener.OnComplete(null);
                        return;
                    }
                    for (int index = 0; index < userDashboard.size(); index++) {
                        PhotoPost photoPost = (PhotoPost) userDashboard.get(index);

                        String imageId = "" + photoPost.getId();
                        String userName = photoPost.getBlogName();
                        // Only the first photo's original-size URL is kept, even for posts holding
                        // several photos.
                        String imageUrl = photoPost.getPhotos().get(0).getOriginalSize().getUrl();
                        String url = photoPost.getPostUrl();

                        String reblogKey = photoPost.getReblogKey();
                        // Tumblr gives seconds; multiplying by 1000 gives milliseconds, e.g. 1500
                        // becomes 1500000.
                        long time = photoPost.getTimestamp() * 1000l;

                        SocialData socialData = new SocialData();
                        socialData.setId(imageId);
                        socialData.setUserName(userName);
                        socialData.setUrl(url);
                        socialData.setImageUrl(imageUrl);
                        socialData.setType("TUMBLR");
                        socialData.setTime(time);
                        socialData.setReblogKey(reblogKey);

                        datas.add(socialData);
                    }

                    completeListener.OnComplete(datas);
                }
            }).start();
        } else {
            onCompleteListener.OnComplete(null);
        }
    }

    /**
     * Likes a post with the stored tokens on a new thread; phostId must be the decimal id that
     * getData produces, and any error, parse failures included, is only printed.
     */
    public void iLikeIt(final String phostId, final String reblogKey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JumblrClient jumblrClient = new JumblrClient(TumblrData.CLIENT_ID, TumblrData.CLIENT_SECRET);
                jumblrClient.setToken(session.getAccessToken(), session.getAccessTokenSecret());
                try {
                    jumblrClient.like(Long.parseLong(phostId), reblogKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Opens the post's page in whatever app handles the URL; FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work when mContext is not an Activity.
     */
    public void showOnDevice(SocialData socialData) {
        Uri uri = Uri.parse(socialData.getUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * onFail receives a server response body, an exception message or the localized
     * authorization-failed text.
     */
    public interface OAuthAuthenticationListener {
        void onSuccess(TumblrBean tumblrBean);

        void onFail(String error);
    }
}
