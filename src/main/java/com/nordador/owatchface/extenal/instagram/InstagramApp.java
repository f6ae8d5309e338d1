/*
 * Drives Instagram through its HTTP API. startLoginProcess shows the authorize page in
 * InstagramDialog, and the code it returns is traded for a token and user, which are saved in
 * InstagramSession and reported to the listener as an InstagramBean. getData turns the user's
 * recent media into SocialData lists, keeping the next cursor in nextMaxId between calls, so pages
 * must be asked for from 0 upward in order. iLikeIt posts a like signed with the client secret.
 * Every result arrives later through a callback, not as a return value.
 */
package com.nordador.owatchface.extenal.instagram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nordador.owatchface.R;
import com.nordador.owatchface.data.SocialData;
import com.nordador.owatchface.manager.SocialManager;
import com.nordador.owatchface.util.OathUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the Instagram OAuth 2 login, loads pages of the user's photos, likes a photo and opens a
 * photo page.
 */
public class InstagramApp {
    private static final String AUTHORIZE_URL = "https://api.instagram.com/oauth/authorize/";
    private static final String ACCESS_TOKEN_URL = "https://api.instagram.com/oauth/access_token";
    /**
     * API_URL is the prefix for the paths that getData and iLikeIt build.
     */
    private static final String API_URL = "https://api.instagram.com/v1";

    /**
     * Used for strings and to start the viewer intent; it may not be an Activity, hence the
     * new-task flag in showOnDevice.
     */
    private Context mContext;
    private InstagramSession mSession;
    /**
     * Set by startLoginProcess and read by the dialog and token callbacks, so those callbacks
     * depend on a login having been started.
     */
    private OAuthAuthenticationListener mListener;
    /**
     * Created in startLoginProcess and shown only while the token request runs; getAccessToken
     * relies on it already existing.
     */
    private ProgressDialog mProgress;
    /**
     * The cursor of the page after the last one loaded; null before the first page and after the
     * last one.
     */
    private String nextMaxId;

    public InstagramApp(Context context) {
        mContext = context;
        // The session is shared, so a token stored through one InstagramApp is seen by every
        // other.
        mSession = InstagramSession.getInstance(context);
    }

    /**
     * Opens the authorize page. The code it redirects with is exchanged for the token and the user.
     */
    public void startLoginProcess(OAuthAuthenticationListener listener, Activity activity) {
        mListener = listener;
        // The redirect URI is URL encoded because it sits inside a query value; response_type=code
        // asks for an authorization code, with the basic, public_content and likes scopes.
        String url = AUTHORIZE_URL + "?client_id=" + InstagramData.CLIENT_ID
                + "&redirect_uri=" + OathUtil.urlEncode(InstagramData.CALLBACK_URL)
                + "&response_type=code&scope=basic+public_content+likes";

        InstagramDialog dialog = new InstagramDialog(activity, url, new InstagramDialog.OAuthDialogListener() {
            @Override
            public void onComplete(String code) {
                getAccessToken(code);
            }

            @Override
            public void onError(String error) {
                // The dialog's own error text is dropped; the listener gets the localized
                // authorization failed message.
                mListener.onFail(mContext.getString(R.string.authorization_failed));
            }
        });
        mProgress = new ProgressDialog(activity);
        // Not cancelable, so the user cannot dismiss it while the token exchange runs.
        mProgress.setCancelable(false);
        // The dialog builds its WebView and loads the page in its onCreate, which runs on show.
        dialog.show();
    }

    private void getAccessToken(String code) {
        mProgress.setMessage(mContext.getString(R.string.getting_access_token));
        mProgress.show();

        // Sent as form fields; redirect_uri is unencoded here because RequestParams encodes form
        // values, and it has to match the one sent to the authorize page.
        RequestParams params = new RequestParams();
        params.put("client_id", InstagramData.CLIENT_ID);
        params.put("client_secret", InstagramData.CLIENT_SECRET);
        params.put("grant_type", "authorization_code");
        params.put("redirect_uri", InstagramData.CALLBACK_URL);
        params.put("code", code);

        new AsyncHttpClient().post(ACCESS_TOKEN_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mProgress.dismiss();
                mListener.onFail(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mProgress.dismiss();
                try {
                    // getString throws on a missing access_token, user, id or username, which
                    // sends the raw body to onFail; full_name and profile_picture use optString
                    // and become empty strings instead.
                    JSONObject obj = new JSONObject(responseString);
                    String token = obj.getString("access_token");
                    JSONObject user = obj.getJSONObject("user");

                    InstagramBean bean = new InstagramBean();
                    bean.setAccessToken(token);
                    bean.setId(user.getString("id"));
                    bean.setUserName(user.getString("username"));
                    bean.setFullName(user.optString("full_name"));
                    bean.setProfileImg(user.optString("profile_picture"));

                    // Stored before onSuccess runs, so the listener already sees isLogin as true.
                    mSession.storeAccessToken(token, user.getString("id"), user.getString("username"),
                            user.optString("full_name"), user.optString("profile_picture"));
                    mListener.onSuccess(bean);
                } catch (JSONException e) {
                    mListener.onFail(responseString);
                }
            }
        });
    }

    /**
     * Page 0 loads the user's newest photos; each later page continues from the cursor that the
     * previous response gave. The listener gets null when logged out or past the last page.
     */
    public void getData(final SocialManager.OnCompleteListener onCompleteListener, int page) {
        // Page 0 sends a request whenever a token is stored; a later page with no cursor left gets
        // null at once, without a request.
        if (!mSession.isLogin() || (page != 0 && nextMaxId == null)) {
            onCompleteListener.OnComplete(null);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("access_token", mSession.getAccessToken());
        // Only whether page is 0 matters: page 3 and page 1 both send whatever cursor the previous
        // response left.
        if (page != 0) {
            params.put("max_id", nextMaxId);
        }

        new AsyncHttpClient().get(API_URL + "/users/self/media/recent/", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onCompleteListener.OnComplete(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject obj = new JSONObject(responseString);
                    JSONObject pagination = obj.optJSONObject("pagination");
                    // With a null fallback, a missing next_max_id leaves nextMaxId null, so the
                    // next non-zero page ends paging.
                    nextMaxId = pagination == null ? null : pagination.optString("next_max_id", null);

                    // A missing data array fails the whole page, though nextMaxId has already been
                    // updated from this response.
                    JSONArray items = obj.getJSONArray("data");
                    ArrayList<SocialData> datas = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        // A bad item is dropped alone, so a page can hold fewer entries than the
                        // response did, or none.
                        try {
                            JSONObject item = items.getJSONObject(i);
                            SocialData data = new SocialData();
                            data.setId(item.getString("id"));
                            data.setUserName(item.getJSONObject("user").getString("username"));
                            data.setImageUrl(item.getJSONObject("images").getJSONObject("standard_resolution").getString("url"));
                            data.setUrl(item.getString("link"));
                            data.setType("INSTAGRAM");
                            // created_time is in seconds
                            data.setTime(item.getLong("created_time") * 1000);
                            datas.add(data);
                        } catch (JSONException e) {
                            // skip malformed entries
                        }
                    }
                    // An empty list means a page with no usable items; null means logged out,
                    // failure or past the end.
                    onCompleteListener.OnComplete(datas);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onCompleteListener.OnComplete(null);
                }
            }
        });
    }

    /**
     * Likes the photo as a signed request: sig is the HMAC-SHA256 of the endpoint and its sorted
     * parameters, keyed by the client secret. Nothing happens when logged out.
     */
    public void iLikeIt(String mediaId) {
        if (!mSession.isLogin()) {
            return;
        }
        // The signed string is the endpoint, a pipe, then each parameter as key=value in sorted
        // order; with only access_token it reads /media/ID/likes|access_token=TOKEN.
        String endpoint = "/media/" + mediaId + "/likes";
        RequestParams params = new RequestParams();
        params.put("access_token", mSession.getAccessToken());
        // If signing throws, the request is still sent, without sig.
        try {
            params.put("sig", OathUtil.hashMac(endpoint + "|access_token=" + mSession.getAccessToken(), InstagramData.CLIENT_SECRET));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The outcome reaches no caller; a failure is only printed.
        new AsyncHttpClient().post(API_URL + endpoint, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }
        });
    }

    /**
     * Opens the item's link in whichever app handles a view intent for it.
     */
    public void showOnDevice(SocialData socialData) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialData.getUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * onFail receives either the localized authorization failed text or the raw body of the token
     * response.
     */
    public interface OAuthAuthenticationListener {
        void onSuccess(InstagramBean instagramBean);

        void onFail(String error);
    }
}
