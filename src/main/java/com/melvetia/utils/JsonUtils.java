package com.melvetia.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/** JSON through Gson; dates as yyyy-MM-dd. */
public class JsonUtils {

    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /** The parsed object, or null when the text is not valid JSON for the class. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
