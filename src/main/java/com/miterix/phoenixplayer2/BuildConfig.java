package com.miterix.phoenixplayer2;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.miterix.phoenixplayer2";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String FLAVOR = "full";
    public static final boolean IS_TRIAL_BUILD = false;
    public static final int VERSION_CODE = 23;
    public static final String VERSION_NAME = "2.3";
}
