// Stand-in for DBFlow's DatabaseHolder: the type converters the table adapters look up (Date as epoch milliseconds).
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHolder {
    private final Map<Class<?>, TypeConverter> typeConverters = new HashMap<>();

    public DatabaseHolder() {
        typeConverters.put(Date.class, new DateConverter());
    }

    public TypeConverter getTypeConverterForClass(Class<?> clazz) {
        return typeConverters.get(clazz);
    }
}
