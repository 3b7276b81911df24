// Stand-in for DBFlow's Select: SELECT of the given columns (or a count) from one model's table.
package com.raizlabs.android.dbflow.sql.language;

public class Select {
    private final String columns;

    Select(String columns) {
        this.columns = columns;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>("SELECT " + columns + " FROM ", table);
    }
}
