package com.calrenor.mcfx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calrenor.mcfx";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.5.7.0.1";
  public static final int VERSION_CODE = 96593;
}
