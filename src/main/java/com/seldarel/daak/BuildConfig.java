package com.seldarel.daak;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
