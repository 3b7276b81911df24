// Stand-in for DBFlow's SQLite: starts the select, count and delete queries.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public final class SQLite {
    private SQLite() {
    }

    public static Select select(IProperty... properties) {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            columns.append(columns.length() > 0 ? "," : "").append('`').append(property.getName()).append('`');
        }
        return new Select(columns.length() > 0 ? columns.toString() : "*");
    }

    public static Select selectCountOf() {
        return new Select("COUNT(*)");
    }

    public static Delete delete() {
        return new Delete();
    }
}
