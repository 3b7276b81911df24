// Stand-in for DBFlow's Operator: a column equals a value (bound as a parameter).
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {
    private final String columnName;
    private final T value;

    public Operator(String columnName, T value) {
        this.columnName = columnName;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append('`').append(columnName).append('`');
        if (value == null) {
            // As in the adapters' own "WHERE `key`=?" with a null key, nothing equals NULL.
            query.append("=NULL");
        } else {
            // The value is bound as a parameter, whereas DBFlow writes the escaped value into the
            // SQL text.
            query.append("=?");
            args.add(value);
        }
    }
}
