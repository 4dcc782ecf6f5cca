package com.garvazo.qtim;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
