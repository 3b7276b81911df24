// Stand-in for DBFlow's FlowCursor: a cursor that reads a column by name, with a default when it is missing or NULL.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {
    FlowCursor(Cursor cursor) {
        super(cursor);
    }

    private boolean has(int index) {
        return index != -1 && !isNull(index);
    }

    /** getStringOrDefault: null when missing or NULL */
    public String a(String column) {
        int index = getColumnIndex(column);
        return has(index) ? getString(index) : null;
    }

    /** getIntOrDefault */
    public Integer a(String column, Integer defValue) {
        int index = getColumnIndex(column);
        return has(index) ? Integer.valueOf(getInt(index)) : defValue;
    }

    /** getDoubleOrDefault */
    public Double a(String column, Double defValue) {
        int index = getColumnIndex(column);
        return has(index) ? Double.valueOf(getDouble(index)) : defValue;
    }

    /** getFloatOrDefault */
    public Float a(String column, Float defValue) {
        int index = getColumnIndex(column);
        return has(index) ? Float.valueOf(getFloat(index)) : defValue;
    }

    /** getIntOrDefault: 0 when missing or NULL */
    public int b(String column) {
        int index = getColumnIndex(column);
        return has(index) ? getInt(index) : 0;
    }

    /** getDoubleOrDefault: 0 when missing or NULL */
    public double c(String column) {
        int index = getColumnIndex(column);
        return has(index) ? getDouble(index) : 0;
    }

    /** getFloatOrDefault: 0 when missing or NULL */
    public float d(String column) {
        int index = getColumnIndex(column);
        return has(index) ? getFloat(index) : 0;
    }

    /** getBoolean: stored as 1 or 0 */
    public boolean e(int index) {
        return getInt(index) == 1;
    }
}
