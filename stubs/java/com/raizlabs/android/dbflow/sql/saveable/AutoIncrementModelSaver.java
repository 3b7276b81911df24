// Stand-in for DBFlow's AutoIncrementModelSaver: inserts a model without an id and sets the id the database gave it.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class AutoIncrementModelSaver<T> extends ModelSaver<T> {
    @Override
    public long insert(T model, DatabaseWrapper database) {
        ModelAdapter<T> adapter = getModelAdapter();
        Number id = adapter.b(model);
        if (id != null && id.longValue() > 0) {
            return super.insert(model, database);
        }
        DatabaseStatement statement = database.compileStatement(adapter.j());
        try {
            adapter.a(statement, model, 0);
            long rowId = statement.executeInsert();
            // Unlike DBFlow, no model-changed notification is sent once the row is inserted.
            if (rowId > -1) {
                adapter.a(model, Long.valueOf(rowId));
            }
            return rowId;
        } finally {
            statement.close();
        }
    }
}
