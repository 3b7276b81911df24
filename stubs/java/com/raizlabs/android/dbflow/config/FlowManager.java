// Stand-in for DBFlow's FlowManager: creates the app's database definition and hands out its table adapters.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class FlowManager {
    /** The app's database definition, found by name as DBFlow finds its generated classes. */
    static final String DATABASE_CLASS = "com.veldavel.cabbydriver.model.AppDatabase";

    private static DatabaseDefinition database;

    private FlowManager() {
    }

    public static synchronized void init(FlowConfig config) {
        DatabaseHolder holder = new DatabaseHolder();
        try {
            database = (DatabaseDefinition) Class.forName(DATABASE_CLASS)
                    .getConstructor(DatabaseHolder.class).newInstance(holder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No database definition " + DATABASE_CLASS, e);
        }
        database.open(config.context);
    }

    /** The back-quoted table name of the model class. */
    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).b();
    }

    /** The adapter registered for the model class. */
    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) getDatabase().getModelAdapterForTable(table);
        if (adapter == null) {
            // The real FlowManager throws InvalidDBConfiguration for an unregistered model.
            throw new IllegalArgumentException("No table adapter for " + table.getName());
        }
        return adapter;
    }

    public static DatabaseWrapper getWritableDatabase() {
        return getDatabase().getWritableDatabase();
    }

    private static synchronized DatabaseDefinition getDatabase() {
        if (database == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        return database;
    }
}
