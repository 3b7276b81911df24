// Stand-in for DBFlow's Where: the conditions of a query on one model's table.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.List;

public class Where<T> {
    private final From<T> from;
    private final OperatorGroup conditions = OperatorGroup.clause();

    Where(From<T> from, SQLOperator... conditions) {
        this.from = from;
        for (SQLOperator condition : conditions) {
            this.conditions.and(condition);
        }
    }

    public Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        return this;
    }

    public T querySingle() {
        return from.querySingle(conditions);
    }

    public List<T> queryList() {
        return from.queryList(conditions);
    }

    /** True when a row matches. */
    public boolean hasData(DatabaseWrapper database) {
        return from.hasData(conditions, database);
    }
}
