package com.ralmerel.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralmerel.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vanillaProduction";
  public static final int VERSION_CODE = 290;
  public static final String VERSION_NAME = "2.1.30-production";
  public static final String FLAVOR_environment = "production";
  public static final String API_URL = "https://api.eventshare.example/app/api/";
  public static final String APP_NAME = "Seyu";
  public static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
  public static final String AUTHORITY = "sync.seyu.hu";
  public static final String ACCOUNT_TYPE = "seyu.hu";
  public static final String GUIDE_VIDEO_URL = "https://api.eventshare.example/video/guide-720p.mp4";
  public static final String PUBLISHER_NAME = "Example Publisher Ltd.";
  public static final String FLAVOR_whitelabel = "vanilla";
  public static final Boolean SHOW_CREDITS = true;
  public static final Boolean SHOW_FAVOURITES = Boolean.parseBoolean("true");
  public static final String WHITELABEL = null;
}
