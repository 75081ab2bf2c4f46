/*
 * Lets greenDAO keep a list of StudentTagBean in one text column as a JSON array through
 * GsonConverts; the TypeToken keeps the element type for Gson, and null or bad text reads as null.
 */
package com.xh.common.databaseapi.table.convert;

import com.google.gson.reflect.TypeToken;
import com.xh.common.databaseapi.table.bean.StudentTagBean;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores List<StudentTagBean> as JSON text.
 */
public class StudentTagBeanConverter implements PropertyConverter<List<StudentTagBean>, String> {

    @Override
    public List<StudentTagBean> convertToEntityProperty(String databaseValue) {
        return GsonConverts.fromJson(databaseValue, new TypeToken<List<StudentTagBean>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(List<StudentTagBean> entityProperty) {
        return GsonConverts.toJson(entityProperty);
    }
}
