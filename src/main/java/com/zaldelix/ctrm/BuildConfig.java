package com.zaldelix.ctrm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zaldelix.ctrm.no_connect";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "noConnectivityUnlockUcBrowser";
  public static final int VERSION_CODE = 1529690;
  public static final String VERSION_NAME = "1.1.3";
  public static final int DAYS_LOCK = -1;
  public static final String GAME_ACTIVITY_CLASS = "com.zaldelix.ctrm.CTRMActivity";
  public static final String GAME_MAIN_CLASS = "com.zaldelix.ctrm.CTRMActivity";
  public static final String GAME_NAME_METRICS = "Cut The Rope Magic";
  public static final String FLAVOR_type = "noConnectivity";
  public static final String FLAVOR_unlock = "unlock";
  public static final boolean EXTRENAL_STORAGE = false;
  public static final String FLAVOR_billing = "ucBrowser";
}
