// Stand-in for DBFlow's AlterTableMigration: adds columns to a model's table when the database is upgraded.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class AlterTableMigration<TModel> {
    private final Class<TModel> table;
    private final List<String> columnDefinitions = new ArrayList<>();

    public AlterTableMigration(Class<TModel> table) {
        this.table = table;
    }

    /** Subclasses add their columns here. */
    public void onPreMigrate() {
    }

    public AlterTableMigration<TModel> addColumn(SQLiteType type, String columnName) {
        columnDefinitions.add("`" + columnName + "` " + type.name());
        return this;
    }

    public void migrate(DatabaseWrapper database) {
        // Clearing first means only columns added in onPreMigrate apply. This stub calls
        // onPreMigrate itself, where DBFlow's helper calls it before migrate.
        columnDefinitions.clear();
        onPreMigrate();
        for (String column : columnDefinitions) {
            database.execSQL("ALTER TABLE " + FlowManager.getTableName(table) + " ADD COLUMN " + column);
        }
    }
}
