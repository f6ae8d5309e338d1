/*
 * Singleton for app settings on top of BasePreferenceUtil: the background change interval, the
 * chosen watch face type and a first-run flag, plus the key names under which each social
 * service's account data is stored. Creating it also runs the base constructor, which sets the
 * shared preferences, and fetches the five session singletons. getCurrentPreference merges the
 * settings with each session's login state into one JSON message tagged REQUEST_PREFERENCE.
 */
package com.nordador.owatchface.util;

import android.content.Context;

import com.nordador.owatchface.extenal.facebook.FacebookSession;
import com.nordador.owatchface.extenal.flickr.FlickrSession;
import com.nordador.owatchface.extenal.instagram.InstagramSession;
import com.nordador.owatchface.extenal.pinterest.PinterestSession;
import com.nordador.owatchface.extenal.tumblr.TumblrSession;
import com.google.gson.Gson;

public class PreferenceUtil extends BasePreferenceUtil {

  /**
   * The stored key name differs from the constant name; isFirst and setTutorial both use it.
   */
  public static final String IS_FIRST = "tutorial_on";
  public static final String WATCH_FACE_TYPE = "watch_face_type";
  public static final String INTERVAL_CHANGE_BG = "interval_change_bg";

  public static final String PINTEREST_USERNAME = "pinterest_username";
  public static final String PINTEREST_USERPROFILE = "pinterest_user_profile";
  public static final String PINTEREST_OAUTH_TOKEN = "pinterest_oauth_token";
  public static final String PINTEREST_UID = "pinterest_uid";

  public static final String FACEBOOK_USERNAME = "facebook_user_name";
  public static final String FACEBOOK_USERPROFILE = "facebook_user_profile";
  public static final String FACEBOOK_ACCESS_TOKEN = "facebook_access_token";

  public static final String FLICKR_USERNAME = "flickr_username";
  public static final String FLICKR_USERPROFILE = "flickr_user_profile";
  public static final String FLICKR_USER_NS_ID = "flickr_user_nsid";
  public static final String FLICKR_FULLNAME = "flickr_fullname";
  public static final String FLICKR_OAUTH_TOKEN = "flickr_oauth_token";
  public static final String FLICKR_OAUTH_TOKEN_SECRET = "flickr_oauth_token_secret";

  public static final String INSTAGRAM_USERNAME = "instagram_username";
  public static final String INSTAGRAM_NAME = "instagram_name";
  public static final String INSTAGRAM_ID = "instagram_id";
  public static final String INSTAGRAM_PROFILE_URL = "instagram_profile_url";
  public static final String INSTAGRAM_ACCESS_TOKEN = "instagram_access_token";

  public static final String TUMBLR_USERNAME = "tumblr_name";
  public static final String TUMBLR_USERPROFILE = "tumblr_user_profile";
  public static final String TUMBLR_OAUTH_TOKEN = "tumblr_oauth_token";
  public static final String TUMBLR_OAUTH_TOKEN_SECRET = "tumblr_oauth_token_secret";
  private static PreferenceUtil instance;
  PinterestSession pinterestSession;
  FacebookSession facebookSession;
  FlickrSession flickrSession;
  InstagramSession instagramSession;
  TumblrSession tumblrSession;

  /**
   * Built once from the first context passed in; contexts passed on later calls are ignored.
   */
  public static PreferenceUtil getInstance(Context context) {
    if (instance == null) {
      instance = new PreferenceUtil(context);
    }

    return instance;
  }

  private PreferenceUtil(Context context) {
    super(context);

    pinterestSession = PinterestSession.getInstance(context);
    facebookSession = FacebookSession.getIntance(context);
    flickrSession = FlickrSession.getInstance(context);
    instagramSession = InstagramSession.getInstance(context);
    tumblrSession = TumblrSession.getInstance(context);
  }


  public void setIntervalChangeBg(long interval) {
    // Resolves to the long overload and is read back with getLong, so this key must always hold a
    // long or SharedPreferences throws ClassCastException on read.
    put(INTERVAL_CHANGE_BG, interval);
  }

  public long getIntervalChangeBg() {
    // Read directly because the base class has no long getter. The default of 10000 means ten
    // seconds, since PreviewView compares it with millisecond time differences.
    long result = mPreference.getLong(INTERVAL_CHANGE_BG, 10000L);

    return result;
  }

  public int getWatchType() {
    // Defaults to 1; PreviewViewpager subtracts one to get a page index, so types 1 to 6 map to
    // pages 0 to 5.
    return mPreference.getInt(WATCH_FACE_TYPE, 1);
  }

  public void setWatchType(int type) {
    put(WATCH_FACE_TYPE, type);
  }

  public boolean isFirst() {
    // Stays true until setTutorial(false) is stored, so a fresh install reports first run.
    return get(IS_FIRST, true);
  }

  public void setTutorial(boolean isOn) {
    put(IS_FIRST, isOn);
  }

  /**
   * With no saved settings and no logins the result looks like
   * {"msgId":"preference","watchType":1,"bgInterval":10000,"pinterestLogin":false,...}.
   */
  public String getCurrentPreference() {
    PreferenceData data = new PreferenceData();

    Gson gson = new Gson();

    int watchType = getWatchType();
    // Login states are read from the session singletons on each call, not cached.
    boolean pinterestLogin = pinterestSession.isLogin();
    boolean facebookLogin = facebookSession.isLogin();
    boolean instagramLogin = instagramSession.isLogin();
    boolean tumblrLogin = tumblrSession.isLogin();
    boolean flickrLogin = flickrSession.isLogin();

    data.msgId = API.REQUEST_PREFERENCE;
    data.watchType = watchType;
    data.bgInterval = getIntervalChangeBg();
    data.pinterestLogin = pinterestLogin;
    data.facebookLogin = facebookLogin;
    data.instagramLogin = instagramLogin;
    data.tumblrLogin = tumblrLogin;
    data.flickrLogin = flickrLogin;

    return gson.toJson(data);
  }

  /**
   * Gson uses these field names as the JSON keys, so renaming a field changes the message format.
   */
  class PreferenceData {

    String msgId;
    int watchType;
    long bgInterval;
    boolean pinterestLogin;
    boolean facebookLogin;
    boolean instagramLogin;
    boolean tumblrLogin;
    boolean flickrLogin;
  }
}
