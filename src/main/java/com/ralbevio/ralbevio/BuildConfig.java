package com.ralbevio.ralbevio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
