package com.gallavan.browser.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.gallavan.browser.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "YingYongHuiMarket";
  public static final int VERSION_CODE = 16013001;
  public static final String VERSION_NAME = "2.0";
}
