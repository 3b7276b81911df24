// Stand-in for DBFlow's SQLiteType: the column type a migration adds.
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    TEXT
}
