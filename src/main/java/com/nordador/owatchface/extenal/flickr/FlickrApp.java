/*
 * Signs a user in to Flickr with three-legged OAuth 1.0, stores the resulting token, and reads or
 * acts on Flickr photos. startLoginProcess fetches a request token, opens FlickrDialog on the
 * authorize page, and when the dialog returns the token and verifier it trades them for an access
 * token. That token is saved through FlickrSession and handed to the listener. The request token
 * secret and the progress dialog live in fields between those two steps, so getAccessToken depends
 * on getRequestToken having succeeded first. getData, iLikeIt and showOnDevice use the saved
 * session or the consumer key to list interesting photos, mark a favourite, or open a photo's
 * page.
 */
package com.nordador.owatchface.extenal.flickr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nordador.owatchface.R;
import com.nordador.owatchface.data.SocialData;
import com.nordador.owatchface.extenal.facebook.FacebookSession;
import com.nordador.owatchface.extenal.instagram.InstagramSession;
import com.nordador.owatchface.extenal.pinterest.PinterestSession;
import com.nordador.owatchface.extenal.tumblr.TumblrSession;
import com.nordador.owatchface.manager.SocialManager;
import com.nordador.owatchface.util.OathUtil;
import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.RequestContext;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.photos.Photo;
import com.googlecode.flickrjandroid.photos.PhotosInterface;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlickrApp {
	/**
	 * Shared singleton sessions: the Flickr one holds the stored token, and the other four are
	 * only asked whether they are logged in, inside getData.
	 */
	private FlickrSession mSession;
	private PinterestSession pinterestSession;
	private TumblrSession tumblrSession;
	private InstagramSession instagramSession;
	private FacebookSession facebookSession;

	private ProgressDialog mProgress;
	private OAuthAuthenticationListener mListener;

	private static final String AUTHORIZE_URL = "https://www.flickr.com/services/oauth/authorize";
	private static final String ACCESS_TOKEN_URL = "https://www.flickr.com/services/oauth/access_token";
	private static final String REQUEST_TOKEN_URL = "https://www.flickr.com/services/oauth/request_token";
	private static final String API_URL = "https://api.flickr.com/services/rest";
	private static final String TAG = "FlickrAppAPI";

	private Context mContext;
	/**
	 * Request token and its secret from the first OAuth step; the secret becomes the second half
	 * of the signing key in getAccessToken.
	 */
	private String requestOauthToken;
	private String requestOauthTokenSecret;
	
	/**
	 * Replaced on every successful getData response, so it holds only the latest page.
	 */
	private ArrayList<SocialData> datas = null;


	public FlickrApp(Context context){
		this.mContext = context;
		this.mSession = FlickrSession.getInstance(context);
		this.pinterestSession = PinterestSession.getInstance(context);
		this.tumblrSession = TumblrSession.getInstance(context);
		this.instagramSession = InstagramSession.getInstance(context);
		this.facebookSession = FacebookSession.getIntance(context);
	}

	/**
	 * The listener is kept in a field because every later callback, including those from the
	 * dialog, reports through it; a second call replaces it.
	 */
	public void startLoginProcess(final OAuthAuthenticationListener listener, Activity activity) {
		mListener = listener;
			getRequestToken(activity);
	}


	private void getRequestToken(final Activity activity){
		String clientId = FlickrData.CLIENT_ID.trim();
		String clientSecret = FlickrData.CLIENT_SECRET.trim();
		String requestUrl = REQUEST_TOKEN_URL.trim();
		// Timestamp is in seconds and the nonce in milliseconds, e.g. 1234567 ms gives timestamp
		// "1234" and nonce "1234567"; two calls in the same millisecond reuse a nonce.
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000L).trim();
		String nonce = String.valueOf(System.currentTimeMillis()).trim();

		// OAuth 1.0 parameters, sorted by name, for the signature base string
		String param = "";
		param += OathUtil.urlEncode("oauth_callback") + "=" + OathUtil.urlEncode(FlickrData.CALLBACK_URL);
		param += "&";
		param += OathUtil.urlEncode("oauth_consumer_key") + "=" + OathUtil.urlEncode(clientId);
		param += "&";
		param += OathUtil.urlEncode("oauth_nonce") + "=" + OathUtil.urlEncode(nonce);
		param += "&";
		param += OathUtil.urlEncode("oauth_signature_method") + "=" + OathUtil.urlEncode("HMAC-SHA1");
		param += "&";
		param += OathUtil.urlEncode("oauth_timestamp") + "=" + OathUtil.urlEncode(timestamp);
		param += "&";
		param += OathUtil.urlEncode("oauth_version") + "=" + OathUtil.urlEncode("1.0");

		// Signature base string: method, URL and the parameter string, each percent-encoded,
		// joined by "&".
		String baseUrl = "";
		baseUrl += OathUtil.urlEncode("GET");
		baseUrl += "&";
		baseUrl += OathUtil.urlEncode(requestUrl);
		baseUrl += "&";
		baseUrl += OathUtil.urlEncode(param);

		// no token secret yet, so the signing key ends with an empty part
		String key = "";
		key += OathUtil.urlEncode(clientSecret);
		key += "&";
		key += OathUtil.urlEncode("");

		// If signing throws, the stack trace is printed and the signature stays empty, but the
		// request is still sent.
		String signature = "";
		try {
			signature += OathUtil.getBase64_SHA1(baseUrl, key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The same values go into the query unencoded, because RequestParams does its own
		// encoding; they must match the signed parameter set.
		params.put("oauth_nonce",nonce);
		params.put("oauth_timestamp",timestamp);
		params.put("oauth_consumer_key",clientId);
		params.put("oauth_signature",signature);
		params.put("oauth_signature_method","HMAC-SHA1");
		params.put("oauth_version","1.0");
		params.put("oauth_callback",FlickrData.CALLBACK_URL);


		client.get(requestUrl,params,new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mListener.onFail(responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The body is form-encoded pairs, and the code reads them by position: index 0 is
				// the callback-confirmed flag, 1 the token, 2 the secret. For example
				// "oauth_callback_confirmed=true&oauth_token=A&oauth_token_secret=B" gives token A
				// and secret B. indexOf(...) > 0 needs "true" after the first character; otherwise
				// neither listener method is called.
				String[] datas = responseString.split("&");

				if (datas[0].indexOf("true") > 0) {
					requestOauthToken = datas[1].split("=")[1];
					requestOauthTokenSecret = datas[2].split("=")[1];

					String url = AUTHORIZE_URL+"?oauth_token="+requestOauthToken;


					FlickrDialog.OAuthDialogListener oAuthDialogListener = new FlickrDialog.OAuthDialogListener() {
						@Override
						public void onComplete(String oauth_token, String oauth_verifier) {
							getAccessToken(oauth_token, oauth_verifier);
						}

						@Override
						public void onError(String error) {
							mListener.onFail(mContext.getString(R.string.authorization_failed));
						}
					};

					// mProgress is created here, on the same activity, before the dialog shows;
					// getAccessToken only shows it, so it must already exist.
					FlickrDialog dialog = new FlickrDialog(activity, url, oAuthDialogListener);

					mProgress = new ProgressDialog(activity);
					mProgress.setCancelable(false);
					dialog.show();
				}
			}
		});
	}
	/**
	 * Called from the dialog callback with the token and verifier from the redirect; it signs with
	 * the request token secret saved by getRequestToken.
	 */
	private void getAccessToken(String oauth_token, String oauth_verifier){
		mProgress.setMessage(mContext.getString(R.string.getting_access_token));
		mProgress.show();

		String nonce = String.valueOf(System.currentTimeMillis()).trim();
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000L).trim();
		String clientId = FlickrData.CLIENT_ID.trim();

		// Same scheme as the request-token step, but with oauth_token and oauth_verifier added and
		// no callback, still in alphabetical order as the base string needs.
		String param = "";
		param += OathUtil.urlEncode("oauth_consumer_key") + "=" + OathUtil.urlEncode(clientId);
		param += "&";
		param += OathUtil.urlEncode("oauth_nonce") + "=" + OathUtil.urlEncode(nonce);
		param += "&";
		param += OathUtil.urlEncode("oauth_signature_method") + "=" + OathUtil.urlEncode("HMAC-SHA1");
		param += "&";
		param += OathUtil.urlEncode("oauth_timestamp") + "=" + OathUtil.urlEncode(timestamp);
		param += "&";
		param += OathUtil.urlEncode("oauth_token") + "=" + OathUtil.urlEncode(oauth_token);
		param += "&";
		param += OathUtil.urlEncode("oauth_verifier") + "=" + OathUtil.urlEncode(oauth_verifier);
		param += "&";
		param += OathUtil.urlEncode("oauth_version") + "=" + OathUtil.urlEncode("1.0");

		String baseUrl = "";
		baseUrl += OathUtil.urlEncode("GET");
		baseUrl += "&";
		baseUrl += OathUtil.urlEncode(ACCESS_TOKEN_URL);
		baseUrl += "&";
		baseUrl += OathUtil.urlEncode(param);

		// The key now has both halves: the consumer secret and the request token secret.
		String key = "";
		key += OathUtil.urlEncode(FlickrData.CLIENT_SECRET.trim());
		key += "&";
		key += OathUtil.urlEncode(requestOauthTokenSecret);

		String signature = "";
		try {
			signature += OathUtil.getBase64_SHA1(baseUrl, key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("oauth_nonce",nonce);
		params.put("oauth_timestamp",timestamp);
		params.put("oauth_verifier",oauth_verifier);
		params.put("oauth_consumer_key",clientId);
		params.put("oauth_signature",signature);
		params.put("oauth_signature_method","HMAC-SHA1");
		params.put("oauth_token",oauth_token);
		params.put("oauth_version","1.0");
		client.get(ACCESS_TOKEN_URL,params,new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mProgress.dismiss();
				mListener.onFail(responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				mProgress.dismiss();
				try {
					// The body is split into name/value pairs. A pair without "=" or a missing
					// fullname or user_nsid throws, and the catch below reports the raw body
					// through onFail.
					String[] datas = responseString.split("&");
					HashMap<String, String> data_map = new HashMap<>();

					for (int i = 0; i < datas.length; i++) {
						String[] keyValue = datas[i].split("=");
						data_map.put(keyValue[0], keyValue[1]);
					}

					String fullName = data_map.get("fullname").replaceAll(" ", "%20");
					String token = data_map.get("oauth_token");
					String token_secret = data_map.get("oauth_token_secret");
					// The id is stored with its "@" decoded, e.g. "a%40b" becomes "a@b", and the
					// profile image URL below is built from it.
					String userId = data_map.get("user_nsid").replaceAll("%40", "@");
					String username = data_map.get("username");
					String userProfile = "https://flickr.com/buddyicons/"+userId+".jpg";

					// Saved before the listener runs, so FlickrSession.isLogin is already true
					// inside onSuccess.
					mSession.storeAccessToken(fullName,token,token_secret,userId,username,userProfile);

					FlickrBean bean = new FlickrBean();
					bean.setFullName(fullName);
					bean.setAccessToken(token);
					bean.setAccessTokenSecret(token_secret);
					bean.setId(userId);
					bean.setUserName(username);
					bean.setProfileImg(userProfile);


					mListener.onSuccess(bean );

				} catch (Exception ex) {
					mProgress.dismiss();
					mListener.onFail(responseString);
				}
			}
		});
	}

	/**
	 * page is zero-based for callers and sent as one-based, e.g. page 0 requests Flickr page "1";
	 * results arrive as 20 SocialData items, or null on any failure.
	 */
	public void getData(final SocialManager.OnCompleteListener onCompleteListener, int page){
		// If Flickr is not logged in but any of the other four services is, it returns null with
		// no request. If Flickr is logged in, or no service is, it fetches the public
		// interestingness list with only the API key.
		if(!mSession.isLogin() && (pinterestSession.isLogin() || instagramSession.isLogin() || tumblrSession.isLogin() || facebookSession.isLogin())) {
			onCompleteListener.OnComplete(null);
		}else{

			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams requestParams = new RequestParams();
			requestParams.put("api_key", FlickrData.CLIENT_ID);
			requestParams.put("extras", "owner_name,last_update,url_m");
			requestParams.put("format", "json");
			requestParams.put("method", "flickr.interestingness.getList");
			requestParams.put("per_page", "20");
			requestParams.put("nojsoncallback", "1");
			requestParams.put("page","" + (page + 1));

			client.get(API_URL, requestParams, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					onCompleteListener.OnComplete(null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString){
					JSONArray contentTxt;
					try {
						JSONObject obj = new JSONObject(responseString);
						obj = obj.getJSONObject("photos");
						contentTxt = obj.getJSONArray("photo");
						int len = contentTxt.length();
						datas = new ArrayList<>();
						for (int i = 0; i < len; i++) {
							// Per-entry catch: an entry missing id, ownername, url_m or lastupdate
							// is dropped, and the rest are kept.
							try {
								JSONObject curElement = contentTxt.getJSONObject(i);
								String id = curElement.getString("id");
								String owner = curElement.getString("ownername");
								String url = curElement.getString("url_m");
								// lastupdate arrives in seconds and is stored in milliseconds,
								// e.g. 1000 becomes 1000000.
								long update = curElement.getLong("lastupdate") * 1000;


								SocialData mData = new SocialData();
								mData.setId(id);

								mData.setUserName(owner);
								mData.setImageUrl(url);
								mData.setType("FLICKR");
								mData.setTime(update);
								datas.add(mData);

							} catch (JSONException e) {
								// skip malformed entries
								continue;
							}
						}
						onCompleteListener.OnComplete(datas);
					} catch (Exception e) {
						e.printStackTrace();
						onCompleteListener.OnComplete(null);
					}
				}
			});
		}
	}

	/**
	 * Runs only when a Flickr token is stored, on a new thread because the flickrj call blocks on
	 * network I/O; errors are only printed, and the caller gets no result.
	 */
	public void iLikeIt(final String photoId){
		if(mSession.isLogin()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Flickr flickr = new Flickr(FlickrData.CLIENT_ID, FlickrData.CLIENT_SECRET, new REST());

						// The user's access token is attached to the request context before add,
						// so the favourite call is signed as that user.
						RequestContext requestContext = RequestContext.getRequestContext();
						final OAuth auth = new OAuth();
						final OAuthToken oauthToken = new OAuthToken(mSession.getAccessToken(), mSession.getAccessTokenSecret());
						auth.setToken(oauthToken);
						requestContext.setOAuth(auth);

						flickr.getFavoritesInterface().add(photoId);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (InvalidKeyException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (FlickrException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Looks up the photo's page URL by id with no user token (the secret argument is null) and
	 * opens it in whatever handles ACTION_VIEW.
	 */
	public void showOnDevice(final SocialData socialData) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Flickr flickr = new Flickr(FlickrData.CLIENT_ID, FlickrData.CLIENT_SECRET, new REST());
					PhotosInterface photosInterface = flickr.getPhotosInterface();
					Photo photo = photosInterface.getInfo(socialData.getId(), null);
					Uri webpage = Uri.parse(photo.getUrl());
					Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
					// NEW_TASK is needed because mContext may not be an Activity and the start
					// happens from a worker thread.
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(myIntent);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					// Toast needs a Looper thread, so the failure message is posted to the main
					// looper instead of shown from this worker thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, R.string.fail_show_on_device_txt, Toast.LENGTH_LONG).show();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, R.string.fail_show_on_device_txt, Toast.LENGTH_LONG).show();
						}
					});
				} catch (FlickrException e) {
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, R.string.fail_show_on_device_txt, Toast.LENGTH_LONG).show();
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, R.string.fail_show_on_device_txt, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Receives the login outcome: onSuccess with the stored user data, or onFail with the server's
	 * response text or a localized message.
	 */
	public interface OAuthAuthenticationListener {
		void onSuccess(FlickrBean user);

		void onFail(String error);
	}
}
