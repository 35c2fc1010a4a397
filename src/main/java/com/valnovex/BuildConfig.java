package com.valnovex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
