package com.veldavel.cabbydriver.model;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.veldavel.cabbydriver.common.ErrorLogAdapter;
import com.veldavel.cabbydriver.migration.TripTables;

/**
 * The app's local database: every table adapter and the migration that added the TripData columns.
 * FlowManager.init creates it by its class name.
 */
public final class AppDatabase extends DatabaseDefinition {
    public static final String NAME = "AppDatabase";

    /** Version 2 added `flight_number` and `special_assistance` to TripData. */
    public static final int VERSION = 2;

    public AppDatabase(DatabaseHolder holder) {
        addModelAdapter(new AddressAdapter(this));
        addModelAdapter(new CabTableAdapter(this));
        addModelAdapter(new ConfigTableAdapter(this));
        addModelAdapter(new LocationLogTableAdapter(holder, this));
        addModelAdapter(new ProfileAdapter(this));
        addModelAdapter(new TWLocation2Adapter(this));
        addModelAdapter(new TWLocationAdapter(this));
        addModelAdapter(new TariffTable(this));
        addModelAdapter(new TripDataTable(this));
        addModelAdapter(new VendorAdapter(this));
        addModelAdapter(new WaypointAdapter(holder, this));
        addModelAdapter(new ErrorLogAdapter(this));
        addMigration(VERSION, new TripTables.TripTable(Trip.class));
    }

    @Override
    public String getDatabaseName() {
        return NAME;
    }

    @Override
    public int getDatabaseVersion() {
        return VERSION;
    }
}
