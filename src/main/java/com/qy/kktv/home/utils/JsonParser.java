/*
 * Wraps one shared Gson instance so that JSON text becomes either one object or a typed list of
 * one element class.
 */
package com.qy.kktv.home.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson parsing of one object or of a list of one element class.
 */
public class JsonParser {
    private static final JsonParser INSTANCE = new JsonParser();
    private final Gson gson = new Gson();

    public static JsonParser getInstance() {
        return INSTANCE;
    }

    public <T> T parse(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public <T> List<T> parseFixList(String json, Class<T> cls) {
        // A runtime List<cls> type is built because List<T>.class cannot carry cls. For example,
        // passing Foo.class yields a List of Foo objects.
        Type type = TypeToken.getParameterized(List.class, cls).getType();
        return gson.fromJson(json, type);
    }
}
