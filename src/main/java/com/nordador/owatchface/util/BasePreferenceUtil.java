/*
 * Thin static wrapper over the default SharedPreferences. The constructor stores the shared
 * instance, and every static getter and setter works on it. Some instance must therefore be
 * constructed before any of them is called, or mPreference is still null.
 */
package com.nordador.owatchface.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class BasePreferenceUtil {

  /**
   * Static, so every instance and subclass shares one reference; each construction replaces it
   * with the default preferences of the given context.
   */
  protected static SharedPreferences mPreference;

  public BasePreferenceUtil(Context context) {
    mPreference = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static void put(String key, String value) {
    Editor edit = mPreference.edit();
    edit.putString(key, value);
    // commit writes synchronously before returning, one key per call.
    edit.commit();
  }

  /**
   * Returns null for a missing key, whereas getWithNullToBlank returns an empty string.
   */
  public static String get(String key) {
    return mPreference.getString(key, null);
  }

  public static String getWithNullToBlank(String key) {
    return mPreference.getString(key, "");
  }

  public static void put(String key, boolean value) {
    Editor edit = mPreference.edit();
    edit.putBoolean(key, value);
    edit.commit();
  }

  public static boolean get(String key, boolean defValue) {
    return mPreference.getBoolean(key, defValue);
  }

  public static void put(String key, int value) {
    Editor edit = mPreference.edit();
    edit.putInt(key, value);
    edit.commit();
  }

  public static void put(String key, long value) {
    Editor edit = mPreference.edit();
    edit.putLong(key, value);
    edit.commit();
  }


  public static int get(String key, int defValue) {
    return mPreference.getInt(key, defValue);
  }

}
