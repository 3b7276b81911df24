// Stand-in for DBFlow's DatabaseStatement: a compiled SQLite statement with its bind calls.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

public class DatabaseStatement {
    private final SQLiteStatement statement;

    DatabaseStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    /** bindStringOrNull */
    public void b(int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /** bindLong */
    public void a(int index, long value) {
        statement.bindLong(index, value);
    }

    /** bindDouble */
    public void a(int index, double value) {
        statement.bindDouble(index, value);
    }

    /** bindNull */
    public void a(int index) {
        statement.bindNull(index);
    }

    /** bindNumberOrNull: Float and Double as REAL, other numbers as INTEGER */
    public void a(int index, Number value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Double || value instanceof Float) {
            statement.bindDouble(index, value.doubleValue());
        } else {
            statement.bindLong(index, value.longValue());
        }
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public long executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    public void close() {
        statement.close();
    }
}
