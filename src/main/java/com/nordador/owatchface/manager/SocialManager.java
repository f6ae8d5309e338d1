/*
 * Gathers photo posts from five social services (Facebook, Instagram, Flickr, Tumblr, Pinterest)
 * behind one process-wide instance, and also handles their logins, logouts, likes and "show on
 * device" requests. getSocialData starts a fetch from every service at once. Each service's
 * callback sets its own completion flag and stores or appends its results, then calls
 * checkAllCompleted. Only when all five flags are set is the merged list handed to the listener.
 * The public page counter is shared by the combined and single-service fetches, so calls that mix
 * the two advance the same page.
 */
package com.nordador.owatchface.manager;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.nordador.owatchface.R;
import com.nordador.owatchface.data.SocialData;
import com.nordador.owatchface.extenal.facebook.FacebookApp;
import com.nordador.owatchface.extenal.facebook.FacebookSession;
import com.nordador.owatchface.extenal.flickr.FlickrApp;
import com.nordador.owatchface.extenal.flickr.FlickrSession;
import com.nordador.owatchface.extenal.instagram.InstagramApp;
import com.nordador.owatchface.extenal.instagram.InstagramSession;
import com.nordador.owatchface.extenal.pinterest.PinterestApp;
import com.nordador.owatchface.extenal.pinterest.PinterestSession;
import com.nordador.owatchface.extenal.tumblr.TumblrApp;
import com.nordador.owatchface.extenal.tumblr.TumblrSession;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialManager {
	
	/**
	 * Comes from the first getInstance call and is used afterwards for connectivity checks and
	 * toasts.
	 */
	private Context context;
	
	private static SocialManager instance;
	
	/**
	 * Each service pairs an App object, which logs in and fetches, with a Session singleton.
	 * Flickr, Instagram and Tumblr log out by resetting the session token, while Facebook and
	 * Pinterest log out through their App.
	 */
	private FacebookApp facebookApp;
	private FacebookSession facebookSession;
	private FlickrApp flickrApp;
	private FlickrSession flickrSession;
	private InstagramApp instagramApp;
	private InstagramSession instagramSession;
	private TumblrApp tumblrApp;
	private TumblrSession tumblrSession;
	private PinterestApp pinterestApp;
	private PinterestSession pinterestSession;
	
	/**
	 * The list handed to the listener at the end of a round; each round starts it as a new object.
	 */
	private ArrayList<SocialData> datas;
	/**
	 * Results stored per service during a combined first-page round; each stays null until its
	 * service reports a non-null list.
	 */
	private ArrayList<SocialData> faceBookData;
	private ArrayList<SocialData> instagramData;
	private ArrayList<SocialData> flickrData;
	private ArrayList<SocialData> tumblrData;
	private ArrayList<SocialData> pinterestData;
	
	/**
	 * One flag per service; the merge in checkAllCompleted runs only once all five are true, so a
	 * round with any silent service never reports.
	 */
	private boolean isFacebookComplete;
	private boolean isInstagramComplete;
	private boolean isFlickrComplete;
	private boolean isTumblrComplete;
	private boolean isPinterestComplete;
	
	private OnCompleteListener onCompleteListener;
	
	/**
	 * Page index passed to every service's getData; reset to 0 by the first-page methods and
	 * incremented by the next-page methods.
	 */
	public int page;
	
	private SocialManager(Context context){
		this.context = context;
		facebookApp = new FacebookApp(context);
		facebookSession = FacebookSession.getIntance(context);
		flickrApp = new FlickrApp(context);
		flickrSession = FlickrSession.getInstance(context);
		instagramApp = new InstagramApp(context);
		instagramSession = InstagramSession.getInstance(context);
		tumblrApp = new TumblrApp(context);
		tumblrSession = TumblrSession.getInstance(context);
		pinterestApp = new PinterestApp(context);
		pinterestSession = PinterestSession.getInstance(context);
		datas = new ArrayList<>();
		page = 0;
	}
	
	/**
	 * Lazily creates the single instance; a later call with another Context still returns the
	 * instance built with the first one.
	 */
	public static SocialManager getInstance(Context context){
		if(instance == null)
			instance = new SocialManager(context);
		
		return instance;
	}
	
	public void loginFacebook(Activity activity, CallbackManager callbackManager, FacebookCallback<LoginResult> facebookCallback){
		facebookApp.login(activity, callbackManager, facebookCallback);
	}
	
	public void logoutFacebook(){
		facebookApp.logout();
	}
	
	public void loginFlickr(FlickrApp.OAuthAuthenticationListener flickrListener, Activity activity){
		flickrApp.startLoginProcess(flickrListener, activity);
	}
	
	public void logoutFlickr(){
		flickrSession.resetAccessToken();
	}
	
	public void loginInstagram(InstagramApp.OAuthAuthenticationListener instagramListener, Activity activity){
		instagramApp.startLoginProcess(instagramListener, activity);
	}
	
	public void logoutInstagram(){
		instagramSession.resetAccessToken();
	}
	
	public void loginTumblr(TumblrApp.OAuthAuthenticationListener tumblrListener, Activity activity){
		tumblrApp.startLoginProcess(tumblrListener, activity);
	}
	
	public void logoutTumblr(){
		tumblrSession.resetAccessToken();
	}
	
	public void loginPinterest(PinterestApp.OAuthAuthenticationListener pinterestListener, Activity activity){
		pinterestApp.login(pinterestListener, activity);
	}
	
	public void logoutPinterest(){
		pinterestApp.logout();
	}
	
	/**
	 * Called by every service callback; it does nothing until the last of the five flags is set,
	 * so the listener fires once per round, after the slowest service.
	 */
	private void checkAllCompleted(){
		if(isFacebookComplete && isInstagramComplete && isFlickrComplete && isTumblrComplete && isPinterestComplete){
			int datasize = 0;
			
			// Finds the length of the longest non-null list, which bounds the interleaving loop;
			// null lists count as empty.
			if(pinterestData != null && pinterestData.size() >= datasize)
				datasize = pinterestData.size();
			if(instagramData != null && instagramData.size() >= datasize)
				datasize = instagramData.size();
			if(flickrData != null && flickrData.size() >= datasize)
				datasize = flickrData.size();
			if(tumblrData != null && tumblrData.size() >= datasize)
				datasize = tumblrData.size();
			if(faceBookData != null && faceBookData.size() >= datasize)
				datasize = faceBookData.size();
			
			// Interleave the services' results item by item
			for(int i=0; i<datasize; i++){
				// Example: Pinterest has 2 items, Instagram 3, and the rest are null, so datasize
				// is 3 and datas becomes P0, I0, P1, I1, I2. Shorter lists simply drop out once i
				// passes their size.
				if(pinterestData != null && pinterestData.size() > i)
					datas.add(pinterestData.get(i));
				if(instagramData != null && instagramData.size() > i)
					datas.add(instagramData.get(i));
				if(flickrData != null && flickrData.size() > i)
					datas.add(flickrData.get(i));
				if(tumblrData != null && tumblrData.size() > i)
					datas.add(tumblrData.get(i));
				if(faceBookData != null && faceBookData.size() > i)
					datas.add(faceBookData.get(i));
			}
			
			// The listener receives the datas field itself, not a copy.
			onCompleteListener.OnComplete(datas);
		}
	}
	
	/**
	 * getActiveNetworkInfo returns null when no network is active, which is treated as offline,
	 * and so is a network that is neither connected nor connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Starts a combined first-page round. Every piece of round state is cleared before any request
	 * is sent.
	 */
	public void getSocialData(OnCompleteListener listener){
		
		//Reset
		datas = new ArrayList<>();
		pinterestData = null;
		instagramData = null;
		flickrData = null;
		tumblrData = null;
		faceBookData = null;
		page = 0;
		
		onCompleteListener = listener;
		
		// The flags are reset before the requests start, so a service that calls back at once
		// cannot find stale true flags from an earlier round and trigger an early merge.
		isFacebookComplete = false;
		isInstagramComplete = false;
		isFlickrComplete = false;
		isTumblrComplete = false;
		isPinterestComplete = false;
		
		facebookApp.getData(new OnCompleteListener() {
			
			@Override
			public void OnComplete(ArrayList<SocialData> datas) {
				Log.d("!!!!!", "facebook complete");
				isFacebookComplete = true;
				// A null result leaves the field null, but the flag is still set. A service that
				// returns nothing therefore counts as finished and is skipped in the merge, rather
				// than holding up the round.
				if(datas != null)
					faceBookData = datas;
				checkAllCompleted();
			}
		}, page);
		
		instagramApp.getData(new OnCompleteListener() {
			
			@Override
			public void OnComplete(ArrayList<SocialData> datas) {
				isInstagramComplete = true;
				if(datas != null)
					instagramData = datas;
				checkAllCompleted();
			}
		}, page);
		
		tumblrApp.getData(new OnCompleteListener() {
			
			@Override
			public void OnComplete(ArrayList<SocialData> datas) {
				isTumblrComplete = true;
				if(datas != null)
					tumblrData = datas;
				checkAllCompleted();
			}
		}, page);
		
		flickrApp.getData(new OnCompleteListener() {
			
			@Override
			public void OnComplete(ArrayList<SocialData> datas) {
				isFlickrComplete = true;
				if(datas != null)
					flickrData = datas;
				checkAllCompleted();
			}
		}, page);
		
		pinterestApp.getData(new OnCompleteListener() {
			
			@Override
			public void OnComplete(ArrayList<SocialData> datas) {
				isPinterestComplete = true;
				if(datas != null)
					pinterestData = datas;
				checkAllCompleted();
			}
		}, page);
	}
	
	/**
	 * Fetches the next page from all five services; page is incremented before the requests, so
	 * the first call after getSocialData asks for page 1.
	 */
	public void getSocialDataNext(OnCompleteListener listener){
		page ++;
		
		// A new list object, so a list already handed to an earlier listener is not modified by
		// this round; the services' lists of the previous round are dropped, so only this page's
		// items are reported.
		datas = new ArrayList<>();
		pinterestData = instagramData = flickrData = tumblrData = faceBookData = null;
		onCompleteListener = listener;
		
		isFacebookComplete = false;
		isInstagramComplete = false;
		isFlickrComplete = false;
		isTumblrComplete = false;
		isPinterestComplete = false;
		
		facebookApp.getData(new OnCompleteListener() {
			
			@Override
			public void OnComplete(ArrayList<SocialData> datas) {
				isFacebookComplete = true;
				// On this path, results are appended straight to datas in the order the callbacks
				// arrive, rather than interleaved.
				if(datas != null)
					SocialManager.this.datas.addAll(datas);
				checkAllCompleted();
			}
		}, page);
		
		instagramApp.getData(new OnCompleteListener() {
			
			@Override
			public void OnComplete(ArrayList<SocialData> datas) {
				isInstagramComplete = true;
				if(datas != null)
					SocialManager.this.datas.addAll(datas);
				checkAllCompleted();
			}
		}, page);
		
		tumblrApp.getData(new OnCompleteListener() {
			
			@Override
			public void OnComplete(ArrayList<SocialData> datas) {
				isTumblrComplete = true;
				if(datas != null)
					SocialManager.this.datas.addAll(datas);
				checkAllCompleted();
			}
		}, page);
		
		flickrApp.getData(new OnCompleteListener() {
			
			@Override
			public void OnComplete(ArrayList<SocialData> datas) {
				isFlickrComplete = true;
				if(datas != null)
					SocialManager.this.datas.addAll(datas);
				checkAllCompleted();
			}
		}, page);

		pinterestApp.getData(new OnCompleteListener() {

			@Override
			public void OnComplete(ArrayList<SocialData> datas) {
				isPinterestComplete = true;
				// Pinterest results are kept in pinterestData. Since the other per-service lists
				// are null on this path, checkAllCompleted appends the Pinterest items after
				// everything already in datas.
				if(datas != null)
					pinterestData = datas;
				checkAllCompleted();
			}
		}, page);
	}
	
	/**
	 * Fetches the first page of one service, named by an upper-case type string, and passes its
	 * result through unchanged. There are no completion flags and no merge. An unrecognised type
	 * sends no request and never calls the listener, but page is still reset to 0.
	 */
	public void getSocialData(String socialType, final OnCompleteListener onCompleteListener){
		page = 0;

		if("PINTEREST".equals(socialType))
			pinterestApp.getData(new OnCompleteListener() {
				@Override
				public void OnComplete(ArrayList<SocialData> datas) {
					onCompleteListener.OnComplete(datas);
				}
			}, page);
		else if("INSTAGRAM".equals(socialType))
			instagramApp.getData(new OnCompleteListener() {
				@Override
				public void OnComplete(ArrayList<SocialData> datas) {
					onCompleteListener.OnComplete(datas);
				}
			}, page);
		else if("FLICKR".equals(socialType))
			flickrApp.getData(new OnCompleteListener() {
				@Override
				public void OnComplete(ArrayList<SocialData> datas) {
					onCompleteListener.OnComplete(datas);
				}
			}, page);
		else if("TUMBLR".equals(socialType))
			tumblrApp.getData(new OnCompleteListener() {
				@Override
				public void OnComplete(ArrayList<SocialData> datas) {
					onCompleteListener.OnComplete(datas);
				}
			}, page);
		else if("FACEBOOK".equals(socialType))
			facebookApp.getData(new OnCompleteListener() {
				@Override
				public void OnComplete(ArrayList<SocialData> datas) {
					onCompleteListener.OnComplete(datas);
				}
			}, page);
	}

	/**
	 * Same dispatch as the single-service getSocialData, after advancing the shared page counter.
	 */
	public void getSocialDataNext(String socialType, final OnCompleteListener onCompleteListener){
		page ++;

		if("PINTEREST".equals(socialType))
			pinterestApp.getData(new OnCompleteListener() {
				@Override
				public void OnComplete(ArrayList<SocialData> datas) {
					onCompleteListener.OnComplete(datas);
				}
			}, page);
		else if("INSTAGRAM".equals(socialType))
			instagramApp.getData(new OnCompleteListener() {
				@Override
				public void OnComplete(ArrayList<SocialData> datas) {
					onCompleteListener.OnComplete(datas);
				}
			}, page);
		else if("FLICKR".equals(socialType))
			flickrApp.getData(new OnCompleteListener() {
				@Override
				public void OnComplete(ArrayList<SocialData> datas) {
					onCompleteListener.OnComplete(datas);
				}
			}, page);
		else if("TUMBLR".equals(socialType))
			tumblrApp.getData(new OnCompleteListener() {
				@Override
				public void OnComplete(ArrayList<SocialData> datas) {
					onCompleteListener.OnComplete(datas);
				}
			}, page);
		else if("FACEBOOK".equals(socialType))
			facebookApp.getData(new OnCompleteListener() {
				@Override
				public void OnComplete(ArrayList<SocialData> datas) {
					onCompleteListener.OnComplete(datas);
				}
			}, page);
	}
	
	/**
	 * Expects a JSON string whose "data" object maps onto SocialData; its type field picks the
	 * service to send the like to. Types other than the four handled here do nothing, and a
	 * JSONException is only printed.
	 */
	public void iLikeIt(String result){
		try {
			JSONObject mainData = new JSONObject(result);
			JSONObject sub = mainData.getJSONObject("data");
			SocialData socialData = new Gson().fromJson(sub.toString(), SocialData.class);
			
			String type = socialData.getType();
			
			if("FACEBOOK".equals(type)){
				facebookApp.iLikeIt(socialData.getId());
			}else if("INSTAGRAM".equals(type)){
				instagramApp.iLikeIt(socialData.getId());
			}else if("TUMBLR".equals(type)){
				// Tumblr needs the post's reblog key alongside its id.
				tumblrApp.iLikeIt(socialData.getId(), socialData.getReblogKey());
			}else if("FLICKR".equals(type)){
				flickrApp.iLikeIt(socialData.getId());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the same JSON shape as iLikeIt and forwards the whole SocialData to the matching
	 * service, Pinterest included.
	 */
	public void showOnDevice(String result){
		try {
			JSONObject mainData = new JSONObject(result);
			JSONObject sub = mainData.getJSONObject("data");
			SocialData socialData = new Gson().fromJson(sub.toString(), SocialData.class);
			
			String type = socialData.getType();
			
			if("FACEBOOK".equals(type)){
				facebookApp.showOnDevice(socialData);
			}else if("INSTAGRAM".equals(type)){
				instagramApp.showOnDevice(socialData);
			}else if("TUMBLR".equals(type)){
				tumblrApp.showOnDevice(socialData);
			}else if("FLICKR".equals(type)){
				flickrApp.showOnDevice(socialData);
			}else if("PINTEREST".equals(type)){
				pinterestApp.showOnDevice(socialData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The toast is posted to the main looper, so it can be shown even when this method
			// runs on a thread without a Looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.fail_show_on_device_txt, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * Callback used both by the services for their own results and by callers for merged or
	 * single-service results; the list may be null when a service reports nothing.
	 */
	public interface OnCompleteListener{
		public void OnComplete(ArrayList<SocialData> datas);
	}
	
	/**
	 * Orders items by getTime from largest to smallest.
	 */
	static class TimeSort implements Comparator<SocialData>{

		@Override
		public int compare(SocialData lhs, SocialData rhs) {
			// Example: times 5 and 3 give -1, so the item with time 5 sorts first; equal times
			// give 0.
			return lhs.getTime() > rhs.getTime() ? -1 : (lhs.getTime() < rhs.getTime()) ? 1:0 ;
		}
		
	}
}
