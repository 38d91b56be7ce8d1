package com.galnero.tickets;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.galnero.tickets";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Zhengshi";
  public static final int VERSION_CODE = 20170918;
  public static final String VERSION_NAME = "3.2.0";
  public static final String PREFIX = "";
	public static final boolean LOG_DEBUG = false;
}
