package com.pelrimex.jjnyheter;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
