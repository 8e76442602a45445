package com.belvitro.rfid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belvitro.rfid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "driversubsetLibraryonly";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.4.3";
  // Fields from product flavor: driversubset
  public static final String FLAVOR_driverset = "driversubset";
  // Fields from product flavor: libraryonly
  public static final String FLAVOR_obfuscation = "libraryonly";
}
