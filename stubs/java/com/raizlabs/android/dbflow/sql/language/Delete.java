// Stand-in for DBFlow's Delete: DELETE from one model's table.
package com.raizlabs.android.dbflow.sql.language;

public class Delete {
    Delete() {
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>("DELETE FROM ", table);
    }
}
