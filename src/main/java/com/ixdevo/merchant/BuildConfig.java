package com.ixdevo.merchant;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixdevo.merchant";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1032;
    public static final String VERSION_NAME = "1.0.32";
}
