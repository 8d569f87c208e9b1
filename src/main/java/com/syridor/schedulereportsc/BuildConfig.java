package com.syridor.schedulereportsc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.devmobtw.games.utils.schedulereportsc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "5.0.1";
  public static final String HOST_DATA = System.getProperty("HOST_DATA", "https://schedule-data.example/");
  public static final String HOST_SCHEDULE_RSI = "https://robertsspaceindustries.com/roadmap/release-view";
  public static final String HOST_SCHEDULE_RSI_SQUADRON_42 = "";
  public static final String HOST_SCHEDULE_RSI_STAR_CITIZEN = "";
}
