package com.obvevo.biscootlibrary;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
