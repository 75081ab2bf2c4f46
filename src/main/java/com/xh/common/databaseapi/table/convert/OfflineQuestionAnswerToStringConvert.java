/*
 * Lets greenDAO keep an OfflineQuestionAnswer property in a text column as JSON through
 * GsonConverts; a null value is stored as null, and a null, blank or unparsable column reads back
 * as null.
 */
package com.xh.common.databaseapi.table.convert;

import com.xh.common.bean.OfflineQuestionAnswer;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores OfflineQuestionAnswer as JSON text.
 */
public class OfflineQuestionAnswerToStringConvert implements PropertyConverter<OfflineQuestionAnswer, String> {

    @Override
    public OfflineQuestionAnswer convertToEntityProperty(String databaseValue) {
        return GsonConverts.fromJson(databaseValue, OfflineQuestionAnswer.class);
    }

    @Override
    public String convertToDatabaseValue(OfflineQuestionAnswer entityProperty) {
        return GsonConverts.toJson(entityProperty);
    }
}
