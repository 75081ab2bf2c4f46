/*
 * Lets greenDAO keep a list of String in one text column as a JSON array such as ["a","b"] through
 * GsonConverts; null writes null, and null, blank or invalid text reads null.
 */
package com.xh.common.databaseapi.table.convert;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores List<String> as JSON text.
 */
public class StringListToStringConvert implements PropertyConverter<List<String>, String> {

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        return GsonConverts.fromJson(databaseValue, new TypeToken<List<String>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        return GsonConverts.toJson(entityProperty);
    }
}
