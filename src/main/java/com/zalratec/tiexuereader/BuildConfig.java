package com.zalratec.tiexuereader;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
