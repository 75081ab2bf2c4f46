/*
 * Lets greenDAO keep a QuestionExperience property in a text column as JSON through GsonConverts;
 * a null value is stored as null, and a null, blank or unparsable column reads back as null.
 */
package com.xh.common.databaseapi.table.convert;

import com.xh.common.bean.QuestionExperience;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores QuestionExperience as JSON text.
 */
public class QuestionExperienceToStringConvert implements PropertyConverter<QuestionExperience, String> {

    @Override
    public QuestionExperience convertToEntityProperty(String databaseValue) {
        return GsonConverts.fromJson(databaseValue, QuestionExperience.class);
    }

    @Override
    public String convertToDatabaseValue(QuestionExperience entityProperty) {
        return GsonConverts.toJson(entityProperty);
    }
}
