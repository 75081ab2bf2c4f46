/*
 * Lets greenDAO keep a list of WrongLabelDto in one text column as a JSON array of label objects
 * through GsonConverts; the TypeToken keeps the element type, and null or bad text reads null.
 */
package com.xh.common.databaseapi.table.convert;

import com.google.gson.reflect.TypeToken;
import com.xh.common.databaseapi.table.bean.WrongLabelDto;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores List<WrongLabelDto> as JSON text.
 */
public class WrongLabelDtoConvert implements PropertyConverter<List<WrongLabelDto>, String> {

    @Override
    public List<WrongLabelDto> convertToEntityProperty(String databaseValue) {
        return GsonConverts.fromJson(databaseValue, new TypeToken<List<WrongLabelDto>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(List<WrongLabelDto> entityProperty) {
        return GsonConverts.toJson(entityProperty);
    }
}
