package com.drarito;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
