/*
 * Migration for the Trip table: before DBFlow runs the ALTER TABLE step, onPreMigrate queues two
 * new TEXT columns, flight_number and special_assistance.
 */
package com.veldavel.cabbydriver.migration;

import com.veldavel.cabbydriver.model.Trip;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class TripTables {

  public static class TripTable extends AlterTableMigration<Trip> {

    public TripTable(Class<Trip> tripClass) {
      super(tripClass);
    }

    @Override
    public void onPreMigrate() {
      addColumn(SQLiteType.TEXT, "flight_number");
      addColumn(SQLiteType.TEXT, "special_assistance");
    }
  }
}
