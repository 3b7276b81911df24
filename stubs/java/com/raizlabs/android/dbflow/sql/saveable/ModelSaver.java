// Stand-in for DBFlow's ModelSaver: saves, inserts, updates and deletes one row with its adapter's SQL and binders.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class ModelSaver<T> {
    private ModelAdapter<T> modelAdapter;

    public void setModelAdapter(ModelAdapter<T> modelAdapter) {
        this.modelAdapter = modelAdapter;
    }

    public ModelAdapter<T> getModelAdapter() {
        return modelAdapter;
    }

    /** Updates the row when it exists, else inserts it; the rows it refers to are saved first. */
    public boolean save(T model, DatabaseWrapper database) {
        modelAdapter.b(model, database);
        if (modelAdapter.a(model, database)) {
            // When this update changes no row, false comes back; DBFlow's save then inserts the
            // model instead, and it also notifies listeners.
            return update(model, database);
        }
        return insert(model, database) > -1;
    }

    public boolean update(T model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(modelAdapter.e());
        try {
            modelAdapter.b(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }

    public long insert(T model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(modelAdapter.d());
        try {
            modelAdapter.c(statement, model);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    public boolean delete(T model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(modelAdapter.f());
        try {
            modelAdapter.a(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }
}
