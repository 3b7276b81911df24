// Stand-in for DBFlow's Property: a typed column that builds conditions on it.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {
    final Class<?> table;
    private final String name;

    public Property(Class<?> table, String name) {
        this.table = table;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Operator<T> eq(T value) {
        return new Operator<>(name, value);
    }
}
