/*
 * Lets greenDAO keep an AnswerDtoBean property in a text column through the shared GsonConverts
 * codec, so a null bean is written as null and a null, blank or unparsable column reads back as
 * null.
 */
package com.xh.common.databaseapi.table.convert;

import com.xh.common.databaseapi.table.bean.AnswerDtoBean;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores AnswerDtoBean as JSON text.
 */
public class AnswerDtoBeanConvert implements PropertyConverter<AnswerDtoBean, String> {

    @Override
    public AnswerDtoBean convertToEntityProperty(String databaseValue) {
        return GsonConverts.fromJson(databaseValue, AnswerDtoBean.class);
    }

    @Override
    public String convertToDatabaseValue(AnswerDtoBean entityProperty) {
        return GsonConverts.toJson(entityProperty);
    }
}
