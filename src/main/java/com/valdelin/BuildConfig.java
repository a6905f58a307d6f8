package com.valdelin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
