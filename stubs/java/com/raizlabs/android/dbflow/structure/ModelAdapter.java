// Stand-in for DBFlow's ModelAdapter: a model's table, its SQL, binders and cursor loader (implemented by the app's adapters).
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<T> {
    private ModelSaver<T> modelSaver;

    /**
     * The definition is ignored; DBFlow's constructor also installs a model saver set in the
     * table's config.
     */
    public ModelAdapter(DatabaseDefinition databaseDefinition) {
    }

    /** getModelClass */
    public abstract Class<T> a();

    /** getTableName (back-quoted) */
    public abstract String b();

    /** getCompiledStatementQuery: INSERT of every column */
    public abstract String d();

    /** getUpdateStatementQuery: UPDATE of every column, WHERE primary key */
    public abstract String e();

    /** getDeleteStatementQuery */
    public abstract String f();

    /** getCreationQuery */
    public abstract String g();

    /** newInstance */
    public abstract T h();

    /** getPrimaryConditionClause */
    public abstract OperatorGroup a(T model);

    /** bindToDeleteStatement */
    public abstract void a(DatabaseStatement statement, T model);

    /** bindToUpdateStatement: every column, then the primary key */
    public abstract void b(DatabaseStatement statement, T model);

    /** bindToInsertValues: every column from start + 1 on */
    public abstract void a(DatabaseStatement statement, T model, int start);

    /** loadFromCursor */
    public abstract void a(FlowCursor cursor, T model);

    /** exists */
    public abstract boolean a(T model, DatabaseWrapper wrapper);

    /** bindToStatement: the binder of d() */
    public void c(DatabaseStatement statement, T model) {
        a(statement, model, 0);
    }

    /** getInsertStatementQuery: the INSERT that leaves out an autoincrement id */
    public String j() {
        return d();
    }

    /** createSingleModelSaver */
    public ModelSaver<T> i() {
        return new ModelSaver<>();
    }

    /** getAutoIncrementingId */
    public Number b(T model) {
        return null;
    }

    /** updateAutoIncrement */
    public void a(T model, Number id) {
    }

    /** saveForeignKeys */
    public void b(T model, DatabaseWrapper wrapper) {
    }

    public ModelSaver<T> getModelSaver() {
        if (modelSaver == null) {
            modelSaver = i();
            modelSaver.setModelAdapter(this);
        }
        return modelSaver;
    }
}
