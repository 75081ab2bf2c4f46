/*
 * Lets greenDAO keep a list of Integer in one text column as a JSON array such as [1,2,3] through
 * GsonConverts; null writes null, and null, blank or invalid text reads null.
 */
package com.xh.common.databaseapi.table.convert;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores List<Integer> as JSON text.
 */
public class IntListToStringConvert implements PropertyConverter<List<Integer>, String> {

    @Override
    public List<Integer> convertToEntityProperty(String databaseValue) {
        return GsonConverts.fromJson(databaseValue, new TypeToken<List<Integer>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(List<Integer> entityProperty) {
        return GsonConverts.toJson(entityProperty);
    }
}
