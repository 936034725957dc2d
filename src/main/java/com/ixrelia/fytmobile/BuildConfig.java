package com.ixrelia.fytmobile;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
