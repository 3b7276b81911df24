/*
 * Maps GeoLocation objects to the TWLocation2 table for DBFlow: id is an autoincrement integer
 * primary key, and lat and lng are TEXT columns filled from the model's lat and lon fields. Each
 * override that takes an Object model casts it to GeoLocation and delegates to a typed helper, so
 * a model of another type fails with ClassCastException. The SQL strings carry ? placeholders that
 * the bind helpers fill, and loadFromCursor reads rows back. Saving uses an
 * AutoIncrementModelSaver, and updateAutoIncrement writes the generated key into index.
 */
package com.veldavel.cabbydriver.model;

import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class TWLocation2Adapter extends ModelAdapter {
    public static final Property<Integer> ID = new Property<>(GeoLocation.class, "id");

    public static final Property<String> LAT = new Property<>(GeoLocation.class, "lat");

    public static final Property<String> LNG = new Property<>(GeoLocation.class, "lng");

    /**
     * The order id, lat, lng matches the CREATE TABLE and the full INSERT column lists.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{ID, LAT, LNG};

    public TWLocation2Adapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<GeoLocation> a() {
        return GeoLocation.class;
    }


    @Override
    public final String b() {
        return "`TWLocation2`";
    }

    @Override
    public void a(DatabaseStatement statement, Object model) {
        bindDeleteValues(statement, (GeoLocation) model);
    }

    @Override
    public void b(DatabaseStatement statement, Object model) {
        bindUpdateValues(statement, (GeoLocation) model);
    }

    @Override
    public void c(DatabaseStatement statement, Object model) {
        bindInsertValues(statement, (GeoLocation) model);
    }

    @Override
    public void a(DatabaseStatement statement, Object model, int start) {
        bindValues(statement, (GeoLocation) model, start);
    }

    @Override
    public boolean a(Object model, DatabaseWrapper wrapper) {
        return exists((GeoLocation) model, wrapper);
    }

    /**
     * An index of 0 or less counts as unsaved and returns false without a query; otherwise it
     * counts rows whose id equals index. A freshly built GeoLocation with index 0 therefore
     * reports false.
     */
    public final boolean exists(GeoLocation model, DatabaseWrapper wrapper) {
        return model.index > 0 && SQLite.selectCountOf().from(GeoLocation.class).where(new SQLOperator[]{getPrimaryConditionClause(model)}).hasData(wrapper);
    }

    @Override
    public final String d() {
        // This form inserts id explicitly and takes three values, while j() below leaves id out so
        // SQLite assigns it.
        return "INSERT INTO `TWLocation2`(`id`,`lat`,`lng`) VALUES (?,?,?)";
    }

    @Override
    public final String e() {
        // The fourth ? is the WHERE id, which bindUpdateValues fills in slot 4.
        return "UPDATE `TWLocation2` SET `id`=?,`lat`=?,`lng`=? WHERE `id`=?";
    }

    @Override
    public final String f() {
        return "DELETE FROM `TWLocation2` WHERE `id`=?";
    }

    @Override
    public final String g() {
        return "CREATE TABLE IF NOT EXISTS `TWLocation2`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `lat` TEXT, `lng` TEXT)";
    }

    @Override
    public final String j() {
        return "INSERT INTO `TWLocation2`(`lat`,`lng`) VALUES (?,?)";
    }

    @Override
    public void a(FlowCursor cursor, Object model) {
        loadFromCursor(cursor, (GeoLocation) model);
    }

    public final void loadFromCursor(FlowCursor cursor, GeoLocation model) {
        // The lng column is loaded into the model field named lon, and bindValues writes lon back
        // to lng.
        model.index = cursor.b("id");
        model.lat = cursor.a("lat");
        model.lon = cursor.a("lng");
    }

    @Override
    public Object h() {
        return newModel();
    }

    public final GeoLocation newModel() {
        return new GeoLocation();
    }

    @Override
    public OperatorGroup a(Object model) {
        return getPrimaryConditionClause((GeoLocation) model);
    }

    /**
     * Matches on id alone; exists and the a(Object) override both use this clause.
     */
    public final OperatorGroup getPrimaryConditionClause(GeoLocation model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(ID.eq(model.index));
        return clause;
    }

    @Override
    public Number b(Object model) {
        return getAutoIncrementingId((GeoLocation) model);
    }

    public final Number getAutoIncrementingId(GeoLocation model) {
        return model.index;
    }

    @Override
    public void a(Object model, Number number) {
        updateAutoIncrement((GeoLocation) model, number);
    }

    public final void updateAutoIncrement(GeoLocation model, Number number) {
        // The generated key arrives as a Number and is narrowed with intValue to fit the int
        // index.
        model.index = number.intValue();
    }

    public final void bindDeleteValues(DatabaseStatement statement, GeoLocation model) {
        statement.a(1, model.index);
    }

    /**
     * Slots are start + 1 and start + 2; with start 1 they are 2 and 3, right after id in slot 1.
     */
    public final void bindValues(DatabaseStatement statement, GeoLocation model, int start) {
        statement.b(start + 1, model.lat);
        statement.b(start + 2, model.lon);
    }

    public final void bindInsertValues(DatabaseStatement statement, GeoLocation model) {
        statement.a(1, model.index);
        bindValues(statement, model, 1);
    }

    /**
     * Slots run 1 id, 2 lat, 3 lng for SET, then 4 id again for WHERE, matching the UPDATE string.
     * A model with index 7 writes 7 into both slot 1 and slot 4, so the row keeps its key.
     */
    public final void bindUpdateValues(DatabaseStatement statement, GeoLocation model) {
        statement.a(1, model.index);
        bindValues(statement, model, 1);
        statement.a(4, model.index);
    }

    @Override
    public final ModelSaver<GeoLocation> i() {
        return new AutoIncrementModelSaver<>();
    }
}
