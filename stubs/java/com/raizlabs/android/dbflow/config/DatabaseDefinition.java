// Stand-in for DBFlow's DatabaseDefinition: one SQLite database with its table adapters and migrations.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class DatabaseDefinition {
    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new LinkedHashMap<>();
    private final TreeMap<Integer, List<AlterTableMigration<?>>> migrations = new TreeMap<>();
    private SQLiteOpenHelper helper;

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    protected void addModelAdapter(ModelAdapter<?> adapter) {
        modelAdapters.put(adapter.a(), adapter);
    }

    protected void addMigration(int version, AlterTableMigration<?> migration) {
        if (!migrations.containsKey(version)) {
            migrations.put(version, new ArrayList<AlterTableMigration<?>>());
        }
        migrations.get(version).add(migration);
    }

    public ModelAdapter<?> getModelAdapterForTable(Class<?> table) {
        return modelAdapters.get(table);
    }

    void open(Context context) {
        helper = new SQLiteOpenHelper(context, getDatabaseName() + ".db", null, getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(new DatabaseWrapper(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only the migrations registered with addMigration run here, in version order.
                // DBFlow also runs a version's .sql migration files from the app's assets.
                DatabaseWrapper wrapper = new DatabaseWrapper(db);
                createTables(wrapper);
                // Only upgrades migrate: a new database is created with the current columns.
                for (List<AlterTableMigration<?>> list : migrations.subMap(oldVersion, false, newVersion, true).values()) {
                    for (AlterTableMigration<?> migration : list) {
                        migration.migrate(wrapper);
                    }
                }
            }
        };
        helper.getWritableDatabase();
    }

    private void createTables(DatabaseWrapper db) {
        for (ModelAdapter<?> adapter : modelAdapters.values()) {
            db.execSQL(adapter.g());
        }
    }

    public DatabaseWrapper getWritableDatabase() {
        return new DatabaseWrapper(helper.getWritableDatabase());
    }
}
