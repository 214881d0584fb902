package com.example.hotstreet;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
