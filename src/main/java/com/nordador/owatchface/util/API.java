/*
 * Message identifiers kept as string constants; PreferenceUtil puts REQUEST_PREFERENCE into the
 * msgId field of the JSON it builds, so changing a value changes that JSON text.
 */
package com.nordador.owatchface.util;

public class API {

  public static final String REQUEST_PREFERENCE = "preference";
  public static final String REQUEST_SHOW_ON_DEVICE = "request_show_on_device";
  public static final String REQUEST_GO_TO_MOBILE = "request_go_to_mobile";
  public static final String REQUEST_REFRESH = "request_refresh";
  public static final String REQUEST_SOCIAL_DATA = "request_social_data";
  public static final String REQUEST_SOCIAL_DATA_NEXT = "request_social_data_next";
  public static final String REQUEST_I_LIKE_IT = "request_i_like_it";
  public static final String REQUEST_CHECK_VERSION = "request_check_version";
}
