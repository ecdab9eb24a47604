package com.renbelix.crossdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.renbelix.crossdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final String CROSSDK_VERSION_NAME = "2.3.0";
  public static final String API_INIT = "https://api.sdk-service.example/v1/tracking/initialization";
  public static final String API_RECOMMENDATION = "https://api.sdk-service.example/v2/recommendation";
}
