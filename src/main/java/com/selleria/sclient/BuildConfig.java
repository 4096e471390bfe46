package com.selleria.sclient;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ytip.ddip";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ytip";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String AGENT_USER_ID = "14";
  public static final String CHECK_VERSION_URL = "";
}
