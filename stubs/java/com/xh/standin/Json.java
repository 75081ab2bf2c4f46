// Stand-in for the app's backend, not to be had here: the reading of request bodies and stored
// records that the routes share. An absent or null field reads as null, 0 or none.
package com.xh.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Json {

    private Json() {
    }

    /** The request's body, which must be a JSON object. */
    static JsonObject object(ApiRequest request) {
        return object(request, "请求体应为JSON对象");
    }

    /** The request's body; anything but a JSON object fails with message. */
    static JsonObject object(ApiRequest request, String message) {
        JsonElement json = request.json();
        if (!json.isJsonObject()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, message);
        }
        return json.getAsJsonObject();
    }

    static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    static int integer(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    static long time(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0L : value.getAsLong();
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The items of an array field as strings, null items left out; none when it is no array. */
    static List<String> strings(JsonObject object, String key) {
        List<String> list = new ArrayList<>();
        for (JsonElement item : array(object, key)) {
            if (!item.isJsonNull()) {
                list.add(item.getAsString());
            }
        }
        return list;
    }

    /** The first of the records of the question questionId, or null. */
    static JsonObject find(List<JsonObject> records, String questionId) {
        for (JsonObject record : records) {
            if (questionId != null && questionId.equals(string(record, "questionId"))) {
                return record;
            }
        }
        return null;
    }

    /** A path's URL made absolute on this server. */
    static void absolute(JsonObject object, String key, ApiRequest request) {
        String value = string(object, key);
        if (value != null && value.startsWith("/")) {
            object.addProperty(key, request.baseUrl() + value);
        }
    }
}
