/*
 * Lets greenDAO keep a list of QuestionTag in one text column as a JSON array through
 * GsonConverts; the TypeToken keeps the element type for Gson, and null or bad text reads as null.
 */
package com.xh.common.databaseapi.table.convert;

import com.google.gson.reflect.TypeToken;
import com.xh.common.bean.QuestionTag;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores List<QuestionTag> as JSON text.
 */
public class QuestionTagConverter implements PropertyConverter<List<QuestionTag>, String> {

    @Override
    public List<QuestionTag> convertToEntityProperty(String databaseValue) {
        return GsonConverts.fromJson(databaseValue, new TypeToken<List<QuestionTag>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(List<QuestionTag> entityProperty) {
        return GsonConverts.toJson(entityProperty);
    }
}
