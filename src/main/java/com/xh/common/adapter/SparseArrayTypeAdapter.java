/*
 * Converts a SparseArray<T> to JSON and back for Gson, with every value handled by a separate Gson
 * instance as the class given at construction. write emits one JSON name per key. read accepts the
 * key-named object, the field form, or a mix of both. Because the fields can arrive in any order,
 * read collects mKeys, mValues and mSize in local variables while it scans and pairs them only
 * after the object closes. readKeys and readValues each turn a JSON null into an empty list.
 */
package com.xh.common.adapter;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson 的 SparseArray 适配器
 * Writes a SparseArray as a JSON object keyed by the int keys ({"0": {...}, "3": {...}}). Reads
 * that form and also the one Gson writes by reflection from a SparseArray's fields
 * ({"mKeys": [...], "mValues": [...], "mSize": n}).
 */
public class SparseArrayTypeAdapter<T> extends TypeAdapter<SparseArray<T>> {

    /**
     * Every value is written and read as this type, in both directions.
     */
    private final Class<T> valueClass;
    private final Gson gson = new Gson();

    public SparseArrayTypeAdapter(Class<T> valueClass) {
        this.valueClass = valueClass;
    }

    @Override
    public void write(JsonWriter out, SparseArray<T> array) throws IOException {
        if (array == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Keys come out in ascending order because SparseArray keeps its keys sorted.
        for (int i = 0; i < array.size(); i++) {
            out.name(String.valueOf(array.keyAt(i)));
            gson.toJson(array.valueAt(i), valueClass, out);
        }
        out.endObject();
    }

    @Override
    public SparseArray<T> read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        SparseArray<T> array = new SparseArray<>();
        List<Integer> keys = null;
        List<T> values = null;
        // -1 means no mSize was read. An mSize of 0 or more caps how many key/value pairs are
        // taken.
        int size = -1;
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "mKeys":
                    keys = readKeys(in);
                    break;
                case "mValues":
                    values = readValues(in);
                    break;
                case "mSize":
                    size = in.nextInt();
                    break;
                case "mGarbage":
                    in.skipValue();
                    break;
                default:
                    try {
                        // The arguments run left to right, so parseInt fails before fromJson reads
                        // anything. The value is still unread, and skipValue below consumes it. If
                        // a numeric name repeats, the last value wins because put replaces it.
                        array.put(Integer.parseInt(name), gson.<T>fromJson(in, valueClass));
                    } catch (NumberFormatException e) {
                        in.skipValue();
                    }
                    break;
            }
        }
        in.endObject();
        // The field form is used only when both lists arrived. Its pairs are put after any
        // key-named entries, so for an equal key the field form's value is kept.
        if (keys != null && values != null) {
            // E.g. mKeys [1,5,0], mValues [a,b,null] and mSize 2 give count min(3,3)=3, then
            // min(3,2)=2. Only keys 1 and 5 are put.
            int count = Math.min(keys.size(), values.size());
            if (size >= 0) {
                count = Math.min(count, size);
            }
            for (int i = 0; i < count; i++) {
                array.put(keys.get(i), values.get(i));
            }
        }
        return array;
    }

    private static List<Integer> readKeys(JsonReader in) throws IOException {
        List<Integer> keys = new ArrayList<>();
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return keys;
        }
        in.beginArray();
        while (in.hasNext()) {
            keys.add(in.nextInt());
        }
        in.endArray();
        return keys;
    }

    private List<T> readValues(JsonReader in) throws IOException {
        List<T> values = new ArrayList<>();
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return values;
        }
        in.beginArray();
        while (in.hasNext()) {
            values.add(gson.<T>fromJson(in, valueClass));
        }
        in.endArray();
        return values;
    }
}
