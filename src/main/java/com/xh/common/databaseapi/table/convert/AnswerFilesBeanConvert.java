/*
 * Lets greenDAO keep a list of QTQuestionAnswer in one text column as a JSON array through
 * GsonConverts; a null list is stored as null, and bad or blank text reads as null.
 */
package com.xh.common.databaseapi.table.convert;

import com.google.gson.reflect.TypeToken;
import com.xh.questiontype.bean.QTQuestionAnswer;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores List<QTQuestionAnswer> as JSON text.
 */
public class AnswerFilesBeanConvert implements PropertyConverter<List<QTQuestionAnswer>, String> {

    @Override
    public List<QTQuestionAnswer> convertToEntityProperty(String databaseValue) {
        // The anonymous TypeToken keeps the element type, which erasure would lose, so Gson builds
        // QTQuestionAnswer objects rather than maps.
        return GsonConverts.fromJson(databaseValue, new TypeToken<List<QTQuestionAnswer>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(List<QTQuestionAnswer> entityProperty) {
        return GsonConverts.toJson(entityProperty);
    }
}
