package com.xh.gqstu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.xh.study_helper";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "v1.0.1.20231120";
  public static final String BUILD_TIME_MILLIS_FORMATTED = "20231120/18:32:38.510";
  // Fields from default config.
  public static final boolean TINKER_ENABLE = Boolean.parseBoolean("true");
  public static final int VERSION_CODE = 2;
}
