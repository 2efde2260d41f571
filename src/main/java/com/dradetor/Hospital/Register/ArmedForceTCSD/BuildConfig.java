package com.dradetor.Hospital.Register.ArmedForceTCSD;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dradetor.Hospital.Register.ArmedForceTCSD";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.1";
  public static final int VERSION_CODE = 58;
}
