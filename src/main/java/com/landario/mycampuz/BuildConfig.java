package com.landario.mycampuz;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.landario.mycampuz";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.6";
  public static final int VERSION_CODE = 26;
}
