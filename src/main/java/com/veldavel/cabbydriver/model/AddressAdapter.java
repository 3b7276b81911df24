package com.veldavel.cabbydriver.model;

import com.raizlabs.android.dbflow.e.a.n;
import com.raizlabs.android.dbflow.e.a.o;
import com.raizlabs.android.dbflow.e.a.p;
import com.raizlabs.android.dbflow.f.a.g;
import com.raizlabs.android.dbflow.f.a.i;
import com.raizlabs.android.dbflow.f.a.j;

/**
 * Binds and loads {@link RouteInfo} rows of the `Address` table.
 */
public final class AddressAdapter
        extends com.raizlabs.android.dbflow.f.f {
    public static final com.raizlabs.android.dbflow.e.a.a.b_2<String> requestIdColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(RouteInfo.class, "requestId");

    public static final com.raizlabs.android.dbflow.e.a.a.b_2<String> startAddressColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(RouteInfo.class, "startAddress");

    public static final com.raizlabs.android.dbflow.e.a.a.b_2<String> dropAddressColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(RouteInfo.class, "dropAddress");

    public static final com.raizlabs.android.dbflow.e.a.a.a_2[] allColumns = new com.raizlabs.android.dbflow.e.a.a.a_2[]{requestIdColumn, startAddressColumn, dropAddressColumn};

    public AddressAdapter(com.raizlabs.android.dbflow.config.b_2 databaseDefinition) {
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
    public final void bindUpdateValues(g wrapper, RouteInfo model) {
        wrapper.b(1, model.requestId);
        wrapper.b(2, model.startAddress);
        wrapper.b(3, model.dropAddress);
        wrapper.b(4, model.requestId);
    }

    public final void bindValuesAt(g wrapper, RouteInfo model, int start) {
        wrapper.b(start + 1, model.requestId);
        wrapper.b(start + 2, model.startAddress);
        wrapper.b(start + 3, model.dropAddress);
    }

    public final void bindPrimaryKey(g wrapper, RouteInfo model) {
        wrapper.b(1, model.requestId);
    }

    public final void loadFromCursor(j cursor, RouteInfo model) {
        model.requestId = cursor.a("requestId");
        model.startAddress = cursor.a("startAddress");
        model.dropAddress = cursor.a("dropAddress");
    }

    public final boolean exists(RouteInfo model, i wrapper) {
        return p.b().a(RouteInfo.class).a(new o[]{conditionByRequestId(model)}).c(wrapper);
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
        return "CREATE TABLE IF NOT EXISTS `Address`(`requestId` TEXT, `startAddress` TEXT, `dropAddress` TEXT, PRIMARY KEY(`requestId`))";
    }

    public final n conditionByRequestId(RouteInfo model) {
        n clause = n.h();
        clause.a(requestIdColumn.a(model.requestId));
        return clause;
    }

    public final RouteInfo newAddress() {
        return new RouteInfo();
    }

    @Override
    public n a(Object object) {
        return conditionByRequestId((RouteInfo) object);
    }

    @Override
    public void a(g wrapper, Object model, int start) {
        bindValuesAt(wrapper, (RouteInfo) model, start);
    }

    @Override
    public void a(j cursor, Object model) {
        loadFromCursor(cursor, (RouteInfo) model);
    }

    @Override
    public void a(g wrapper, Object model) {
        bindPrimaryKey(wrapper, (RouteInfo) model);
    }

    @Override
    public boolean a(Object model, i wrapper) {
        return exists((RouteInfo) model, wrapper);
    }

    @Override
    public Object h() {
        return newAddress();
    }

    @Override
    public void b(g wrapper, Object model) {
        bindUpdateValues(wrapper, (RouteInfo) model);
    }
}
