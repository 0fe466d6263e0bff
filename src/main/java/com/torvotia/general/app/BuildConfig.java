package com.torvotia.general.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fidget.toys.asmr.antistress.pop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "applovinCocos";
  public static final int VERSION_CODE = 90;
  public static final String VERSION_NAME = "1.0";
  // Fields from product flavor: applovinCocos
  public static final String FLAVOR_AD = "applovin";
  public static final String FLAVOR_PLATFORM = "cocos";
}
