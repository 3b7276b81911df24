/*
 * Maps Driver objects to the SQLite table `Profile` through DBFlow's ModelAdapter. Typed Property
 * constants name the columns for queries, and fixed SQL strings cover insert, update, delete and
 * table creation. Binders fill those statements by position, and a cursor loader copies a row back
 * into a Driver, running a single-row select for each linked Vehicle, Trip and Vendor. One column
 * order is shared by allColumns, the INSERT, UPDATE and CREATE text, and both binders, so adding
 * or moving a column means changing every one of them together.
 */
package com.veldavel.cabbydriver.model;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;

public final class ProfileAdapter extends ModelAdapter<Driver> {

    /**
     * Each Property pairs Driver with a column name for typed queries. The string must equal the
     * column name used in the SQL below, which is not always the Java field name, as with cab_id
     * or tripData_requestId.
     */
    public static final Property<String> nameColumn = new Property<>(Driver.class, "name");

    public static final Property<String> phone1Column = new Property<>(Driver.class, "phone1");

    public static final Property<String> phone2Column = new Property<>(Driver.class, "phone2");

    public static final Property<String> panColumn = new Property<>(Driver.class, "pan");

    public static final Property<String> drivingLicenceColumn = new Property<>(Driver.class, "drivingLicence");

    public static final Property<String> licenceValidUptoColumn = new Property<>(Driver.class, "licenceValidUpto");

    public static final Property<String> genderColumn = new Property<>(Driver.class, "gender");

    public static final Property<String> dobColumn = new Property<>(Driver.class, "dob");

    public static final Property<String> customIdColumn = new Property<>(Driver.class, "customId");

    public static final Property<String> socketIdColumn = new Property<>(Driver.class, "socketId");

    public static final Property<String> imageUrlColumn = new Property<>(Driver.class, "imageUrl");

    public static final Property<Boolean> statusColumn = new Property<>(Driver.class, "status");

    public static final Property<Boolean> isOnlineColumn = new Property<>(Driver.class, "isOnline");

    public static final Property<Double> ratingColumn = new Property<>(Driver.class, "rating");

    public static final Property<Boolean> isVerifiedColumn = new Property<>(Driver.class, "isVerified");

    public static final Property<String> roleColumn = new Property<>(Driver.class, "role");

    public static final Property<String> statusTokenColumn = new Property<>(Driver.class, "statusToken");

    public static final Property<String> idColumn = new Property<>(Driver.class, "id");

    /**
     * cab_id, tripData_requestId and vendor_id hold the keys of rows in other tables.
     * vendorIdPropertyColumn maps the separate plain text column vendorId.
     */
    public static final Property<String> cabIdColumn = new Property<>(Driver.class, "cab_id");

    public static final Property<String> tokenColumn = new Property<>(Driver.class, "token");

    public static final Property<String> bookingIdColumn = new Property<>(Driver.class, "bookingId");

    public static final Property<String> tripDataRequestIdColumn = new Property<>(Driver.class, "tripData_requestId");

    public static final Property<String> fcmTokenColumn = new Property<>(Driver.class, "fcmToken");

    public static final Property<String> enrollmentTypeColumn = new Property<>(Driver.class, "enrollmentType");

    public static final Property<String> vendorIdColumn = new Property<>(Driver.class, "vendor_id");

    public static final Property<String> vendorIdPropertyColumn = new Property<>(Driver.class, "vendorId");

    /**
     * The order matches the column list of the INSERT in d(): 26 entries, from name through
     * vendorId.
     */
    public static final IProperty[] allColumns = {nameColumn, phone1Column, phone2Column, panColumn, drivingLicenceColumn, licenceValidUptoColumn, genderColumn, dobColumn, customIdColumn, socketIdColumn, imageUrlColumn, statusColumn, isOnlineColumn, ratingColumn, isVerifiedColumn, roleColumn, statusTokenColumn, idColumn, cabIdColumn, tokenColumn, bookingIdColumn, tripDataRequestIdColumn, fcmTokenColumn, enrollmentTypeColumn, vendorIdColumn, vendorIdPropertyColumn};

    /**
     * Passes the database definition to ModelAdapter so the adapter is tied to that database.
     */
    public ProfileAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Driver> a() {
        // Returns the model class this adapter reads and writes.
        return Driver.class;
    }

    @Override
    public final String b() {
        // The backticks make SQLite read the name as a quoted identifier. The name must match the
        // one written into every SQL string below.
        return "`Profile`";
    }

    // primary key condition: `id` equals the model's id
    @Override
    public final OperatorGroup a(Driver model) {
        // A new group is built on each call. It relies on getDriverId, the same value bound to the
        // WHERE placeholders of update and delete.
        OperatorGroup conditionGroup = OperatorGroup.clause();

        conditionGroup.and(idColumn.eq(model.getDriverId()));
        return conditionGroup;
    }

    @Override
    public final String d() {
        // Twenty-six placeholders in allColumns order. The insert binder fills them from endIndex
        // + 1 to endIndex + 26.
        return "INSERT INTO `Profile`(`name`,`phone1`,`phone2`,`pan`,`drivingLicence`,`licenceValidUpto`,`gender`,`dob`,`customId`,`socketId`,`imageUrl`,`status`,`isOnline`,`rating`,`isVerified`,`role`,`statusToken`,`id`,`cab_id`,`token`,`bookingId`,`tripData_requestId`,`fcmToken`,`enrollmentType`,`vendor_id`,`vendorId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String e() {
        // Twenty-six SET placeholders followed by a 27th for WHERE `id`. The update binder fills
        // all 27.
        return "UPDATE `Profile` SET `name`=?,`phone1`=?,`phone2`=?,`pan`=?,`drivingLicence`=?,`licenceValidUpto`=?,`gender`=?,`dob`=?,`customId`=?,`socketId`=?,`imageUrl`=?,`status`=?,`isOnline`=?,`rating`=?,`isVerified`=?,`role`=?,`statusToken`=?,`id`=?,`cab_id`=?,`token`=?,`bookingId`=?,`tripData_requestId`=?,`fcmToken`=?,`enrollmentType`=?,`vendor_id`=?,`vendorId`=? WHERE `id`=?";
    }

    @Override
    public final String f() {
        // A single placeholder, bound at index 1 with the driver id by a(statement, model).
        return "DELETE FROM `Profile` WHERE `id`=?";
    }

    @Override
    public final String g() {
        // `id` is the text primary key. The three foreign keys point at tables whose names
        // FlowManager looks up on each call. ON DELETE NO ACTION means deleting a Vehicle, Trip or
        // Vendor row does not change or remove Profile rows.
        return "CREATE TABLE IF NOT EXISTS `Profile`(`name` TEXT, `phone1` TEXT, `phone2` TEXT, `pan` TEXT, `drivingLicence` TEXT, `licenceValidUpto` TEXT, `gender` TEXT, `dob` TEXT, `customId` TEXT, `socketId` TEXT, `imageUrl` TEXT, `status` INTEGER, `isOnline` INTEGER, `rating` REAL, `isVerified` INTEGER, `role` TEXT, `statusToken` TEXT, `id` TEXT, `cab_id` TEXT, `token` TEXT, `bookingId` TEXT, `tripData_requestId` TEXT, `fcmToken` TEXT, `enrollmentType` TEXT, `vendor_id` TEXT, `vendorId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`cab_id`) REFERENCES " + FlowManager.getTableName(Vehicle.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`tripData_requestId`) REFERENCES " + FlowManager.getTableName(Trip.class) + "(`requestId`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`vendor_id`) REFERENCES " + FlowManager.getTableName(Vendor.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    // binds the update statement; the last index is the WHERE `id`=? argument
    @Override
    public final void b(DatabaseStatement statement, Driver model) {

        // Indices 1 to 26 follow the SET list of e() one for one. Shifting a column in one place
        // without the other writes values into the wrong columns.
        statement.b(1, model.getName());

        statement.b(2, model.getPhone1());

        statement.b(3, model.getPhone2());

        statement.b(4, model.getPan());

        statement.b(5, model.getDrivingLicence());

        statement.b(6, model.getLicenceValidUpto());

        statement.b(7, model.getGender());

        statement.b(8, model.getDob());

        statement.b(9, model.getCustomId());

        statement.b(10, model.getSocketId());

        statement.b(11, model.getImageUrl());

        // Booleans go into INTEGER columns as 1 or 0, and the loader turns them back into
        // booleans.
        statement.a(12, model.status ? 1L : 0L);

        statement.a(13, model.isOnline ? 1L : 0L);

        statement.a(14, model.getRating());

        statement.a(15, model.isVerified ? 1L : 0);

        statement.b(16, model.getRole());

        statement.b(17, model.getStatusToken());

        // The id is written here and again at 27, both from getDriverId. The SET therefore
        // rewrites the key with the same value used to find the row.
        statement.b(18, model.getDriverId());

        // Only the linked Vehicle's id is written, and the Vehicle row itself is not saved here. A
        // null cab takes the one-argument call, so no id is read from a missing object.
        if (model.cab != null) {
            statement.b(19, model.cab.getId());
        } else {
            statement.a(19);
        }

        statement.b(20, model.getToken());

        // Index 21 is the bookingId column, filled from the address field. The loader reads that
        // column back into address.
        statement.b(21, model.address);

        // The same null handling as cab applies here, using the Trip's requestId as the stored
        // key.
        if (model.tripData != null) {
            statement.b(22, model.tripData.requestId);
        } else {
            statement.a(22);
        }

        statement.b(23, model.getFcmToken());

        statement.b(24, model.getEnrollType());

        // The linked Vendor's id goes to vendor_id at 25. The vendorId field is written separately
        // at 26, whether or not vendor is null.
        if (model.vendor != null) {
            statement.b(25, model.vendor.getId());
        } else {
            statement.a(25);
        }

        statement.b(26, model.vendorId);

        statement.b(27, model.getDriverId());
    }

    @Override
    public final void a(DatabaseStatement statement, Driver model) {

        // Fills the single WHERE placeholder of the DELETE from f().
        statement.b(1, model.getDriverId());
    }

    @Override
    public final void a(DatabaseStatement statement, Driver model, int endIndex) {

        // Mirrors the update binder without the WHERE index, shifted by endIndex. With endIndex 0,
        // name lands at 1 and vendorId at 26, which matches the placeholders of d().
        statement.b(endIndex + 1, model.getName());

        statement.b(endIndex + 2, model.getPhone1());

        statement.b(endIndex + 3, model.getPhone2());

        statement.b(endIndex + 4, model.getPan());

        statement.b(endIndex + 5, model.getDrivingLicence());

        statement.b(endIndex + 6, model.getLicenceValidUpto());

        statement.b(endIndex + 7, model.getGender());

        statement.b(endIndex + 8, model.getDob());

        statement.b(endIndex + 9, model.getCustomId());

        statement.b(endIndex + 10, model.getSocketId());

        statement.b(endIndex + 11, model.getImageUrl());

        statement.a(endIndex + 12, model.status ? 1L : 0L);

        statement.a(endIndex + 13, model.isOnline ? 1L : 0L);

        statement.a(endIndex + 14, model.getRating());

        statement.a(endIndex + 15, model.isVerified ? 1L : 0);

        statement.b(endIndex + 16, model.getRole());

        statement.b(endIndex + 17, model.getStatusToken());

        statement.b(endIndex + 18, model.getDriverId());

        // A null cab skips the id lookup, as in the update binder.
        if (model.cab != null) {
            statement.b(endIndex + 19, model.cab.getId());
        } else {
            statement.a(endIndex + 19);
        }

        statement.b(endIndex + 20, model.getToken());

        statement.b(endIndex + 21, model.address);

        if (model.tripData != null) {
            statement.b(endIndex + 22, model.tripData.requestId);
        } else {
            statement.a(endIndex + 22);
        }

        statement.b(endIndex + 23, model.getFcmToken());

        statement.b(endIndex + 24, model.getEnrollType());

        if (model.vendor != null) {
            statement.b(endIndex + 25, model.vendor.getId());
        } else {
            statement.a(endIndex + 25);
        }

        statement.b(endIndex + 26, model.vendorId);
    }

    @Override
    public final void a(FlowCursor cursor, Driver model) {

        // Columns are looked up by name, so the order of these reads does not need to match the
        // SQL column order.
        model.setName(cursor.a("name"));

        model.setPhone1(cursor.a("phone1"));

        model.setPhone2(cursor.a("phone2"));

        model.setPan(cursor.a("pan"));

        model.setDrivingLicence(cursor.a("drivingLicence"));

        model.setLicenceValidUpto(cursor.a("licenceValidUpto"));

        model.setGender(cursor.a("gender"));

        model.setDob(cursor.a("dob"));

        model.setCustomId(cursor.a("customId"));

        model.setSocketId(cursor.a("socketId"));

        model.setImageUrl(cursor.a("imageUrl"));

        // A missing column (index -1) or a NULL value sets false. The field therefore never keeps
        // an earlier value from the Driver object.
        int index_status = cursor.getColumnIndex("status");
        if (index_status != -1 && !cursor.isNull(index_status)) {
            model.status = cursor.e(index_status);
        } else {
            model.status = false;
        }

        int index_isOnline = cursor.getColumnIndex("isOnline");
        if (index_isOnline != -1 && !cursor.isNull(index_isOnline)) {
            model.isOnline = cursor.e(index_isOnline);
        } else {
            model.isOnline = false;
        }

        // Rating passes a null Double as the fallback argument, where the boolean columns fall
        // back to false.
        model.setRating(cursor.a("rating", (Double) null));

        int index_isVerified = cursor.getColumnIndex("isVerified");
        if (index_isVerified != -1 && !cursor.isNull(index_isVerified)) {
            model.isVerified = cursor.e(index_isVerified);
        } else {
            model.isVerified = false;
        }

        model.setRole(cursor.a("role"));

        model.setStatusToken(cursor.a("statusToken"));

        model.setDriverId(cursor.a("id"));

        // foreign keys are loaded eagerly with a single-row select
        int index_cab_id = cursor.getColumnIndex("cab_id");
        // A non-null cab_id runs a select on the Vehicle table, matching CabTableAdapter.id. A
        // missing or NULL key sets cab to null. A row with all three keys set costs three extra
        // queries per loaded Driver.
        if (index_cab_id != -1 && !cursor.isNull(index_cab_id)) {
            model.cab = SQLite.select(new IProperty[0])
                    .from(Vehicle.class)
                    .where(new SQLOperator[0])
                    .and(CabTableAdapter.id.eq(cursor.getString(index_cab_id)))
                    .querySingle();
        } else {
            model.cab = null;
        }

        model.setToken(cursor.a("token"));

        // Reads bookingId into address, matching how index 21 is written.
        model.address = cursor.a("bookingId");

        int index_tripData_requestId = cursor.getColumnIndex("tripData_requestId");
        if (index_tripData_requestId != -1 && !cursor.isNull(index_tripData_requestId)) {
            // This follows the cab branch, matching the stored key against the Trip table's
            // requestId.
            model.tripData = SQLite.select(new IProperty[0])
                    .from(Trip.class)
                    .where(new SQLOperator[0])
                    .and(TripDataTable.requestId.eq(cursor.getString(index_tripData_requestId)))
                    .querySingle();
        } else {
            model.tripData = null;
        }

        model.setFcmToken(cursor.a("fcmToken"));

        model.setEnrollType(cursor.a("enrollmentType"));

        int index_vendor_id = cursor.getColumnIndex("vendor_id");
        if (index_vendor_id != -1 && !cursor.isNull(index_vendor_id)) {
            // This follows the cab branch against the Vendor table. The plain vendorId column
            // below is read on its own, whatever vendor_id holds.
            model.vendor = SQLite.select(new IProperty[0])
                    .from(Vendor.class)
                    .where(new SQLOperator[0])
                    .and(VendorAdapter.idColumn.eq(cursor.getString(index_vendor_id)))
                    .querySingle();
        } else {
            model.vendor = null;
        }

        model.vendorId = cursor.a("vendorId");
    }

    // true when a row with the model's primary key is stored
    @Override
    public final boolean a(Driver model, DatabaseWrapper databaseWrapper) {
        // Counts the rows that match the primary-key condition from a(model), so a Driver needs
        // its id set before this check means anything.
        return SQLite.selectCountOf()
                .from(Driver.class)
                .where(new SQLOperator[]{a(model)}).hasData(databaseWrapper);
    }

    @Override
    public final Driver h() {
        // Returns a Driver built with its no-argument constructor, with no fields set here.
        return new Driver();
    }
}
