/*
 * Maps the Trip model to the `TripData` SQLite table for the DBFlow library. It supplies the table
 * name and the CREATE, INSERT, UPDATE and DELETE statements, binds model fields to their
 * placeholders, and fills a Trip back from a cursor row. Each row is keyed by requestId, which the
 * DELETE, the UPDATE WHERE clause, the existence check and the key condition all use. Four columns
 * hold keys of rows in other tables: two LatLng2 locations, a RouteInfo route and a GeoLocation
 * start point. On read, each of these is loaded with its own single-row query.
 */
package com.veldavel.cabbydriver.model;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * This table manager class will provide various operations for the model {@link com.veldavel.cabbydriver.model.Trip}
 *
 */
public final class TripDataTable extends ModelAdapter<Trip> {


    /**
     * Each string must match the column name in the CREATE statement exactly, not the Java field
     * name. These Integer columns hold the key of a linked location row, not the location itself.
     */
    public static final Property<Integer> pickupLocation = new Property<>(Trip.class, "pickup_location");

    public static final Property<Integer> dropLocation = new Property<>(Trip.class, "drop_location");

    public static final Property<Double> distance = new Property<>(Trip.class, "distance");

    /**
     * special_assistance is filled from getAdditionalInfo, so the column name and the model
     * accessor differ.
     */
    public static final Property<String> specialAssistance = new Property<>(Trip.class, "special_assistance");

    public static final Property<String> flightNumber = new Property<>(Trip.class, "flight_number");

    public static final Property<String> via = new Property<>(Trip.class, "via");

    /**
     * From here on, column names switch from snake_case to camelCase. The CREATE, INSERT and
     * UPDATE strings use the same spellings.
     */
    public static final Property<Double> tripDistance = new Property<>(Trip.class, "tripDistance");

    public static final Property<Double> time = new Property<>(Trip.class, "time");

    public static final Property<String> requestId = new Property<>(Trip.class, "requestId");

    public static final Property<String> orderId = new Property<>(Trip.class, "orderId");

    public static final Property<String> phone = new Property<>(Trip.class, "phone");

    public static final Property<String> name = new Property<>(Trip.class, "name");

    public static final Property<String> tripTime = new Property<>(Trip.class, "tripTime");

    public static final Property<String> status = new Property<>(Trip.class, "status");

    /**
     * prebooked and ongoing are Boolean properties but INTEGER columns; the bind methods write 1
     * or 0.
     */
    public static final Property<Boolean> prebooked = new Property<>(Trip.class, "prebooked");

    public static final Property<Boolean> ongoing = new Property<>(Trip.class, "ongoing");

    /**
     * Holds the requestId of a RouteInfo row, which is separate from this trip's own requestId
     * column.
     */
    public static final Property<String> addressRequestId = new Property<>(Trip.class, "address_requestId");

    public static final Property<String> extraTime = new Property<>(Trip.class, "extraTime");

    /**
     * rideBill, rideFeedback and outstationType are filled from getBill, getFeedback and
     * getOutstation, so these names do not match the accessors.
     */
    public static final Property<String> rideBill = new Property<>(Trip.class, "rideBill");

    public static final Property<String> rideFeedback = new Property<>(Trip.class, "rideFeedback");

    public static final Property<String> rating = new Property<>(Trip.class, "rating");

    public static final Property<String> outstationType = new Property<>(Trip.class, "outstationType");

    public static final Property<String> outstationStart = new Property<>(Trip.class, "outstationStart");

    public static final Property<String> outstationEnd = new Property<>(Trip.class, "outstationEnd");

    public static final Property<String> tripOtp = new Property<>(Trip.class, "tripOtp");

    public static final Property<Integer> startLocation = new Property<>(Trip.class, "start_location");

    /**
     * Lists all 26 columns in the same order as the INSERT column list and bind positions 1 to 26.
     * A new column has to be added at the same place here, in the CREATE, INSERT and UPDATE
     * strings, and in both binders.
     */
    public static final IProperty[] allColumns = {pickupLocation, dropLocation, distance, specialAssistance, flightNumber, via, tripDistance, time, requestId, orderId, phone, name, tripTime, status, prebooked, ongoing, addressRequestId, extraTime, rideBill, rideFeedback, rating, outstationType, outstationStart, outstationEnd, tripOtp, startLocation};

    public TripDataTable(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    /**
     * The model is Trip while the table is `TripData`, so the class name and the table name
     * differ.
     */
    @Override
    public final Class<Trip> a() {
        return Trip.class;
    }

    @Override
    public final String b() {
        return "`TripData`";
    }

    @Override
    public final String d() {
        // 26 columns and 26 placeholders, filled by a(statement, model, start) at positions
        // 1+start to 26+start.
        return "INSERT INTO `TripData`(`pickup_location`,`drop_location`,`distance`,`special_assistance`,`flight_number`,`via`,`tripDistance`,`time`,`requestId`,`orderId`,`phone`,`name`,`tripTime`,`status`,`prebooked`,`ongoing`,`address_requestId`,`extraTime`,`rideBill`,`rideFeedback`,`rating`,`outstationType`,`outstationStart`,`outstationEnd`,`tripOtp`,`start_location`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String e() {
        // Sets all 26 columns, requestId among them, and adds a 27th placeholder in the WHERE
        // clause. b(statement, model) binds the same model.requestId to position 9 and position
        // 27, so an update matches the row by its key and writes that same key back.
        return "UPDATE `TripData` SET `pickup_location`=?,`drop_location`=?,`distance`=?,`special_assistance`=?,`flight_number`=?,`via`=?,`tripDistance`=?,`time`=?,`requestId`=?,`orderId`=?,`phone`=?,`name`=?,`tripTime`=?,`status`=?,`prebooked`=?,`ongoing`=?,`address_requestId`=?,`extraTime`=?,`rideBill`=?,`rideFeedback`=?,`rating`=?,`outstationType`=?,`outstationStart`=?,`outstationEnd`=?,`tripOtp`=?,`start_location`=? WHERE `requestId`=?";
    }

    @Override
    public final String f() {
        // Has one placeholder, which a(statement, model) fills with requestId.
        return "DELETE FROM `TripData` WHERE `requestId`=?";
    }

    @Override
    public final String g() {
        // requestId is the primary key. The referenced table names are asked of FlowManager each
        // time this string is built. With IF NOT EXISTS, an existing table keeps its old layout,
        // so adding a column here does not change an installed database. With NO ACTION, changing
        // or deleting a referenced row does not cascade into TripData.
        return "CREATE TABLE IF NOT EXISTS `TripData`(`pickup_location` INTEGER, `drop_location` INTEGER, `distance` REAL, `special_assistance` TEXT, `flight_number` TEXT, `via` TEXT, `tripDistance` REAL, `time` REAL, `requestId` TEXT, `orderId` TEXT, `phone` TEXT, `name` TEXT, `tripTime` TEXT, `status` TEXT, `prebooked` INTEGER, `ongoing` INTEGER, `address_requestId` TEXT, `extraTime` TEXT, `rideBill` TEXT, `rideFeedback` TEXT, `rating` TEXT, `outstationType` TEXT, `outstationStart` TEXT, `outstationEnd` TEXT, `tripOtp` TEXT, `start_location` INTEGER, PRIMARY KEY(`requestId`), FOREIGN KEY(`pickup_location`) REFERENCES " + FlowManager.getTableName(LatLng2.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`drop_location`) REFERENCES " + FlowManager.getTableName(LatLng2.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`address_requestId`) REFERENCES " + FlowManager.getTableName(RouteInfo.class) + "(`requestId`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`start_location`) REFERENCES " + FlowManager.getTableName(GeoLocation.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    // Saves the referenced location rows before the trip itself.
    @Override
    public final void b(Trip model, DatabaseWrapper wrapper) {
        // Each location is saved only when it is set. The RouteInfo in model.address is not saved
        // here, even though column 17 refers to it.
        if (model.pickupLocation != null) {
            model.pickupLocation.save(wrapper);
        }
        if (model.dropLocation != null) {
            model.dropLocation.save(wrapper);
        }
        if (model.getStartLocation() != null) {
            model.getStartLocation().save(wrapper);
        }
    }

    // Binds only the primary key, for the DELETE statement.
    @Override
    public final void a(DatabaseStatement statement, Trip model) {
        statement.b(1, model.requestId);
    }

    // Binds all columns plus the primary key of the WHERE clause, for the UPDATE statement.
    @Override
    public final void b(DatabaseStatement statement, Trip model) {
        // Every foreign-key column binds the linked row's index when the link is set. Otherwise it
        // calls the one-argument form for that position, so all 27 positions are bound on every
        // call.
        if (model.pickupLocation != null) {
            statement.a(1, model.pickupLocation.index);
        } else {
            statement.a(1);
        }

        if (model.dropLocation != null) {
            statement.a(2, model.dropLocation.index);
        } else {
            statement.a(2);
        }

        // distance, tripDistance and time are three separate REAL columns, each bound from its own
        // model field.
        statement.a(3, model.distance);

        statement.b(4, model.getAdditionalInfo());

        statement.b(5, model.getFlightNumber());

        statement.b(6, model.getVia());

        statement.a(7, model.tripDistance);

        statement.a(8, model.time);

        // requestId is bound here as a column value and again at position 27 for the WHERE clause.
        statement.b(9, model.requestId);

        statement.b(10, model.orderId);

        statement.b(11, model.phone);

        statement.b(12, model.name);

        statement.b(13, model.tripTime);

        statement.b(14, model.status);

        // The Booleans are written as 1L or 0L to fit the INTEGER columns; a(cursor, model) turns
        // them back into Booleans.
        statement.a(15, model.prebooked ? 1L : 0L);

        statement.a(16, model.ongoing ? 1L : 0L);

        // Column 17 takes the `requestId` key of the linked route; without a route the else branch
        // is used.
        if (model.address != null) {
            statement.b(17, model.address.requestId);
        } else {
            statement.a(17);
        }

        statement.b(18, model.extraTime);

        statement.b(19, model.getBill());

        statement.b(20, model.getFeedback());

        statement.b(21, model.getRating());

        statement.b(22, model.getOutstation());

        statement.b(23, model.getOutstationStart());

        statement.b(24, model.getOutstationEnd());

        statement.b(25, model.tripOtp);

        if (model.getStartLocation() != null) {
            statement.a(26, model.getStartLocation().index);
        } else {
            statement.a(26);
        }

        // Position 27 matches the WHERE `requestId`=? placeholder of e(); the INSERT binder below
        // has no such position.
        statement.b(27, model.requestId);
    }

    // Binds all columns starting after the given offset, for the INSERT statement.
    @Override
    public final void a(DatabaseStatement statement, Trip model, int start) {
        // start shifts every position. With start 0, the bindings land on 1 to 26 and match d().
        // With start 5, pickup_location goes to 6 and start_location goes to 31.
        if (model.pickupLocation != null) {
            statement.a(1 + start, model.pickupLocation.index);
        } else {
            statement.a(1 + start);
        }

        if (model.dropLocation != null) {
            statement.a(2 + start, model.dropLocation.index);
        } else {
            statement.a(2 + start);
        }

        // Same order and null handling as the UPDATE binder, position for position, so a change in
        // one binder has to be made in the other.
        statement.a(3 + start, model.distance);

        statement.b(4 + start, model.getAdditionalInfo());

        statement.b(5 + start, model.getFlightNumber());

        statement.b(6 + start, model.getVia());

        statement.a(7 + start, model.tripDistance);

        statement.a(8 + start, model.time);

        statement.b(9 + start, model.requestId);

        statement.b(10 + start, model.orderId);

        statement.b(11 + start, model.phone);

        statement.b(12 + start, model.name);

        statement.b(13 + start, model.tripTime);

        statement.b(14 + start, model.status);

        statement.a(15 + start, model.prebooked ? 1L : 0L);

        statement.a(16 + start, model.ongoing ? 1L : 0L);

        // Follows the same route rule as column 17 of the UPDATE binder.
        if (model.address != null) {
            statement.b(17 + start, model.address.requestId);
        } else {
            statement.a(17 + start);
        }

        statement.b(18 + start, model.extraTime);

        statement.b(19 + start, model.getBill());

        statement.b(20 + start, model.getFeedback());

        statement.b(21 + start, model.getRating());

        statement.b(22 + start, model.getOutstation());

        statement.b(23 + start, model.getOutstationStart());

        statement.b(24 + start, model.getOutstationEnd());

        statement.b(25 + start, model.tripOtp);

        if (model.getStartLocation() != null) {
            statement.a(26 + start, model.getStartLocation().index);
        } else {
            statement.a(26 + start);
        }
    }

    // Fills the model from the cursor; foreign keys are looked up in their own tables.
    @Override
    public final void a(FlowCursor cursor, Trip model) {
        // getColumnIndex gives -1 when the cursor lacks the column. Both a missing column and a
        // NULL value leave the link null; otherwise a separate query loads the LatLng2 row by its
        // id.
        int index_pickupLocation = cursor.getColumnIndex("pickup_location");
        if (index_pickupLocation != -1 && !cursor.isNull(index_pickupLocation)) {
            // Each set link costs one extra query per loaded trip, and the querySingle result is
            // stored as returned.
            model.pickupLocation = SQLite.select().from(LatLng2.class).where().and(TWLocationAdapter.ID.eq(cursor.getInt(index_pickupLocation))).querySingle();
        } else {
            model.pickupLocation = null;
        }

        int index_dropLocation = cursor.getColumnIndex("drop_location");
        if (index_dropLocation != -1 && !cursor.isNull(index_dropLocation)) {
            model.dropLocation = SQLite.select().from(LatLng2.class).where().and(TWLocationAdapter.ID.eq(cursor.getInt(index_dropLocation))).querySingle();
        } else {
            model.dropLocation = null;
        }

        // Plain columns are read by name through the cursor's helper methods and are not checked
        // for -1 or NULL here.
        model.distance = cursor.c("distance");

        model.setAdditionalInfo(cursor.a("special_assistance"));

        model.setFlightNumber(cursor.a("flight_number"));

        model.setVia(cursor.a("via"));

        model.tripDistance = cursor.c("tripDistance");

        model.time = cursor.c("time");

        // requestId is the key that a(Trip) and the DELETE and UPDATE statements rely on.
        model.requestId = cursor.a("requestId");

        model.orderId = cursor.a("orderId");

        model.phone = cursor.a("phone");

        model.name = cursor.a("name");

        model.tripTime = cursor.a("tripTime");

        model.status = cursor.a("status");

        // prebooked and ongoing fall back to false when the column is absent or NULL, so every
        // loaded trip has a definite value.
        int index_prebooked = cursor.getColumnIndex("prebooked");
        if (index_prebooked != -1 && !cursor.isNull(index_prebooked)) {
            model.prebooked = cursor.e(index_prebooked);
        } else {
            model.prebooked = false;
        }

        int index_ongoing = cursor.getColumnIndex("ongoing");
        if (index_ongoing != -1 && !cursor.isNull(index_ongoing)) {
            model.ongoing = cursor.e(index_ongoing);
        } else {
            model.ongoing = false;
        }

        // The route is looked up by a text requestId read with getString, not by an integer id as
        // the locations are.
        int index_addressRequestId = cursor.getColumnIndex("address_requestId");
        if (index_addressRequestId != -1 && !cursor.isNull(index_addressRequestId)) {
            model.address = SQLite.select().from(RouteInfo.class).where().and(AddressAdapter.requestIdColumn.eq(cursor.getString(index_addressRequestId))).querySingle();
        } else {
            model.address = null;
        }

        model.extraTime = cursor.a("extraTime");

        model.setBill(cursor.a("rideBill"));

        model.setFeedback(cursor.a("rideFeedback"));

        model.setRating(cursor.a("rating"));

        model.setOutstation(cursor.a("outstationType"));

        model.setOutstationStart(cursor.a("outstationStart"));

        model.setOutstationEnd(cursor.a("outstationEnd"));

        model.tripOtp = cursor.a("tripOtp");

        // start_location is looked up in the GeoLocation table, unlike the two LatLng2 locations,
        // and is set through setStartLocation.
        int index_startLocation = cursor.getColumnIndex("start_location");
        if (index_startLocation != -1 && !cursor.isNull(index_startLocation)) {
            model.setStartLocation(SQLite.select().from(GeoLocation.class).where().and(TWLocation2Adapter.ID.eq(cursor.getInt(index_startLocation))).querySingle());
        } else {
            model.setStartLocation(null);
        }
    }

    @Override
    public final Trip h() {
        // Each call returns a new, empty Trip.
        return new Trip();
    }

    // Checks whether a row with the model's primary key exists.
    @Override
    public final boolean a(Trip model, DatabaseWrapper wrapper) {
        // Reuses the key condition from a(Trip) and runs on the wrapper passed in, so existence is
        // judged by requestId alone.
        return SQLite.selectCountOf().from(Trip.class).where(a(model)).hasData(wrapper);
    }

    // Condition matching the model's primary key.
    @Override
    public final OperatorGroup a(Trip model) {
        OperatorGroup conditionGroup = OperatorGroup.clause();
        // Only requestId is compared, so two Trip objects with equal requestId refer to the same
        // row whatever their other fields hold.
        conditionGroup.and(requestId.eq(model.requestId));
        return conditionGroup;
    }
}
