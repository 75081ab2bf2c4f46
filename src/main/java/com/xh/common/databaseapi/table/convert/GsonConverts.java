package com.xh.common.databaseapi.table.convert;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Shared JSON codec of the column converters. HTML escaping is off so stored text stays readable
 * for LIKE queries on the column.
 */
final class GsonConverts {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private GsonConverts() {
    }

    /**
     * Null and blank columns read as null; so does text that is not valid JSON for the type.
     */
    static <T> T fromJson(String databaseValue, Type type) {
        if (databaseValue == null || databaseValue.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(databaseValue, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static String toJson(Object entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return GSON.toJson(entityProperty);
    }
}
