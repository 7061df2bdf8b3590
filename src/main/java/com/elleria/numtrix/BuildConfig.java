package com.elleria.numtrix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
