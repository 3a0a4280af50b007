package com.dordanix.frogcam.base.utilities;

/**
 * The app's shared Gson instance.
 */
public final class Gson {

    private static final com.google.gson.Gson INSTANCE = new com.google.gson.Gson();

    public static com.google.gson.Gson get() {
        return INSTANCE;
    }
}
