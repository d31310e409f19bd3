/*
 * Wraps one shared Gson instance for writing objects as JSON and parsing JSON; a null JSON string
 * parses to null.
 */
package com.melnetec.sxttpjc.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * For generic targets such as List<DeviceItem>, whose element type a Class cannot carry; pass
     * the type from a TypeToken.
     */
    public static <T> T fromJsonType(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
