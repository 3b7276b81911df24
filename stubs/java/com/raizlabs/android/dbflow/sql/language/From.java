// Stand-in for DBFlow's From: runs a query on one model's table and loads the rows through its adapter.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class From<T> {
    private final String statement;
    private final Class<T> table;

    From(String statement, Class<T> table) {
        this.statement = statement;
        this.table = table;
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    public T querySingle() {
        return querySingle(null);
    }

    public List<T> queryList() {
        return queryList(null);
    }

    public void execute() {
        FlowManager.getWritableDatabase().execSQL(statement + FlowManager.getTableName(table));
    }

    T querySingle(OperatorGroup where) {
        List<T> rows = query(where, " LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    List<T> queryList(OperatorGroup where) {
        return query(where, "");
    }

    boolean hasData(OperatorGroup where, DatabaseWrapper database) {
        List<Object> args = new ArrayList<>();
        String sql = "SELECT COUNT(*) FROM " + FlowManager.getTableName(table) + whereClause(where, args);
        FlowCursor cursor = database.rawQuery(sql, toStrings(args));
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private List<T> query(OperatorGroup where, String limit) {
        List<Object> args = new ArrayList<>();
        String sql = statement + FlowManager.getTableName(table) + whereClause(where, args) + limit;
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> rows = new ArrayList<>();
        FlowCursor cursor = FlowManager.getWritableDatabase().rawQuery(sql, toStrings(args));
        try {
            while (cursor.moveToNext()) {
                T model = adapter.h();
                adapter.a(cursor, model);
                rows.add(model);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static String whereClause(OperatorGroup where, List<Object> args) {
        if (where == null) {
            return "";
        }
        StringBuilder query = new StringBuilder(" WHERE ");
        where.appendConditionToQuery(query, args);
        return query.toString();
    }

    /**
     * DBFlow writes condition values into the SQL text. This stub binds them as string arguments
     * instead, turning Booleans into "1" and "0".
     */
    private static String[] toStrings(List<Object> args) {
        String[] values = new String[args.size()];
        for (int i = 0; i < values.length; i++) {
            Object value = args.get(i);
            values[i] = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
        }
        return values;
    }
}
