package com.veldavel.cabbydriver.migration;

import com.veldavel.cabbydriver.model.Trip;
import com.raizlabs.android.dbflow.e.c_2;

public class TripTables {

  public static class TripTable extends com.raizlabs.android.dbflow.e.b.a_2<Trip> {

    public TripTable(Class<Trip> tripClass) {
      super(tripClass);
    }

    /**
     * Both columns are declared TEXT; names must match the Trip fields' stored names.
     */
    @Override
    public void a() {
      a(c_2.TEXT, "flight_number");
      a(c_2.TEXT, "special_assistance");
    }
  }
}
