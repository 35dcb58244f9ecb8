package com.melvevex.quickview;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.melvevex.quickview";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "";
  public final static int VERSION_CODE = 17;
  public final static String VERSION_NAME = "4.2.5";
}
