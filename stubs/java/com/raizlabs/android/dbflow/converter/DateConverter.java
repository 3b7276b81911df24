// Stand-in for DBFlow's DateConverter: stores a java.util.Date as its epoch milliseconds.
package com.raizlabs.android.dbflow.converter;

import java.util.Date;

public class DateConverter extends TypeConverter<Long, Date> {
    /** getDBValue */
    public Long a(Date model) {
        return model == null ? null : model.getTime();
    }

    /** getModelValue */
    public Date a(Long data) {
        return data == null ? null : new Date(data);
    }
}
