/*
 * Maps RouteInfo objects to rows of the `Address` table, which has three TEXT columns keyed by
 * requestId. The SQL text methods return statements with ? placeholders, and the bind methods fill
 * those placeholders in the same column order, while loadFromCursor reads the columns back by
 * name. Each Object-typed override casts its argument to RouteInfo and hands it to the typed
 * method, so the typed methods are the single place where the columns are handled. exists runs a
 * count query built from conditionByRequestId.
 */
package com.veldavel.cabbydriver.model;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Binds and loads {@link RouteInfo} rows of the `Address` table.
 */
public final class AddressAdapter
        extends ModelAdapter {
    /**
     * These column names must stay equal to the names in the CREATE TABLE text and to the names
     * loadFromCursor reads.
     */
    public static final Property<String> requestIdColumn = new Property<>(RouteInfo.class, "requestId");

    public static final Property<String> startAddressColumn = new Property<>(RouteInfo.class, "startAddress");

    public static final Property<String> dropAddressColumn = new Property<>(RouteInfo.class, "dropAddress");

    /**
     * Listed in the same order as the INSERT columns: requestId, startAddress, dropAddress.
     */
    public static final IProperty[] allColumns = new IProperty[]{requestIdColumn, startAddressColumn, dropAddressColumn};

    public AddressAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<RouteInfo> a() {
        return RouteInfo.class;
    }

    @Override
    public final String b() {
        return "`Address`";
    }

    // Values of the UPDATE statement, followed by the request id for its WHERE clause.
    public final void bindUpdateValues(DatabaseStatement wrapper, RouteInfo model) {
        // The four indexes match the four placeholders of the UPDATE text: three SET values, then
        // the WHERE key.
        wrapper.b(1, model.requestId);
        wrapper.b(2, model.startAddress);
        wrapper.b(3, model.dropAddress);
        // The row is found by the requestId the model holds now, and index 1 writes that same
        // value back, so the key never changes through this update.
        wrapper.b(4, model.requestId);
    }

    public final void bindValuesAt(DatabaseStatement wrapper, RouteInfo model, int start) {
        // start shifts every index by the same amount; with start 0, requestId goes to placeholder
        // 1 and dropAddress to 3, matching the INSERT text.
        wrapper.b(start + 1, model.requestId);
        wrapper.b(start + 2, model.startAddress);
        wrapper.b(start + 3, model.dropAddress);
    }

    public final void bindPrimaryKey(DatabaseStatement wrapper, RouteInfo model) {
        // Fills the only placeholder of the DELETE text.
        wrapper.b(1, model.requestId);
    }

    public final void loadFromCursor(FlowCursor cursor, RouteInfo model) {
        model.requestId = cursor.a("requestId");
        model.startAddress = cursor.a("startAddress");
        model.dropAddress = cursor.a("dropAddress");
    }

    public final boolean exists(RouteInfo model, DatabaseWrapper wrapper) {
        // True when at least one row has the model's requestId; no other column is compared.
        return SQLite.selectCountOf().from(RouteInfo.class).where(new SQLOperator[]{conditionByRequestId(model)}).hasData(wrapper);
    }

    @Override
    public final String d() {
        return "INSERT INTO `Address`(`requestId`,`startAddress`,`dropAddress`) VALUES (?,?,?)";
    }

    @Override
    public final String e() {
        return "UPDATE `Address` SET `requestId`=?,`startAddress`=?,`dropAddress`=? WHERE `requestId`=?";
    }

    @Override
    public final String f() {
        return "DELETE FROM `Address` WHERE `requestId`=?";
    }

    @Override
    public final String g() {
        // requestId is the primary key, so a second row with the same requestId cannot be
        // inserted.
        return "CREATE TABLE IF NOT EXISTS `Address`(`requestId` TEXT, `startAddress` TEXT, `dropAddress` TEXT, PRIMARY KEY(`requestId`))";
    }

    public final OperatorGroup conditionByRequestId(RouteInfo model) {
        // A new clause is built on each call, so no condition carries over between models.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(requestIdColumn.eq(model.requestId));
        return clause;
    }

    public final RouteInfo newAddress() {
        return new RouteInfo();
    }

    @Override
    public OperatorGroup a(Object object) {
        // An argument that is not a RouteInfo throws ClassCastException here, and the same holds
        // for the other Object-typed overrides below.
        return conditionByRequestId((RouteInfo) object);
    }

    @Override
    public void a(DatabaseStatement wrapper, Object model, int start) {
        bindValuesAt(wrapper, (RouteInfo) model, start);
    }

    @Override
    public void a(FlowCursor cursor, Object model) {
        loadFromCursor(cursor, (RouteInfo) model);
    }

    @Override
    public void a(DatabaseStatement wrapper, Object model) {
        bindPrimaryKey(wrapper, (RouteInfo) model);
    }

    @Override
    public boolean a(Object model, DatabaseWrapper wrapper) {
        return exists((RouteInfo) model, wrapper);
    }

    @Override
    public Object h() {
        return newAddress();
    }

    @Override
    public void b(DatabaseStatement wrapper, Object model) {
        bindUpdateValues(wrapper, (RouteInfo) model);
    }
}
