package com.seltalia.smartscan.utils;

import com.google.gson.Gson;

/**
 * Gson serialisation helper.
 */
public class JsonUtils {

    /**
     * One shared Gson, which can be used from several threads.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
