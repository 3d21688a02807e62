package com.velreren.qiyivrsdkcore;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.velreren.qiyivrsdkcore";
  @Deprecated
  public static final String APPLICATION_ID = "com.velreren.qiyivrsdkcore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "v8a";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
