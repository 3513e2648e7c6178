package com.obvovia.google.free;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
