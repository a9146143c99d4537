package com.syrazo.niujia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bolaa.niujia";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.1.14";
  public static final int VERSION_CODE = 30114;
}
