package com.torvilor.bluetooth;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torvilor.bluetooth";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 301;
  public static final String VERSION_NAME = "3.0.1";
  public static final String OAK = "YOUR_OAK_HERE";
  public static final String UTSVersion = "39333831304538";
}
