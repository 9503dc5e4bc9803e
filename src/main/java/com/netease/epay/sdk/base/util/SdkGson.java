package com.netease.epay.sdk.base.util;

import com.google.gson.Gson;

/** The SDK's shared Gson, mapping JSON keys to the models' public fields. */
public class SdkGson {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
