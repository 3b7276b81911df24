/*
 * Maps LatLng2 objects to the TWLocation table for DBFlow: id is an autoincrement integer primary
 * key, and lat and lng are REAL columns filled from the model's latitude and longitude. Each
 * override that takes an Object model casts it to LatLng2 and hands it to a typed helper, so
 * another model type fails with ClassCastException. The SQL strings have ? placeholders that the
 * bind helpers fill in order, and loadFromCursor reads rows back. Saving goes through an
 * AutoIncrementModelSaver, and updateAutoIncrement stores the generated key in index.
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

public final class TWLocationAdapter extends ModelAdapter {
    public static final Property<Integer> ID = new Property<>(LatLng2.class, "id");

    public static final Property<Double> LAT = new Property<>(LatLng2.class, "lat");

    public static final Property<Double> LNG = new Property<>(LatLng2.class, "lng");

    /**
     * Listed as id, lat, lng, the same order as the columns in the CREATE TABLE and the full
     * INSERT.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{ID, LAT, LNG};

    public TWLocationAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<LatLng2> a() {
        return LatLng2.class;
    }

    @Override
    public final String b() {
        return "`TWLocation`";
    }

    @Override
    public void a(DatabaseStatement statement, Object model) {
        bindDeleteValues(statement, (LatLng2) model);
    }

    @Override
    public void b(DatabaseStatement statement, Object model) {
        bindUpdateValues(statement, (LatLng2) model);
    }

    @Override
    public void c(DatabaseStatement statement, Object model) {
        bindInsertValues(statement, (LatLng2) model);
    }

    @Override
    public void a(DatabaseStatement statement, Object model, int start) {
        bindValues(statement, (LatLng2) model, start);
    }

    @Override
    public boolean a(Object model, DatabaseWrapper wrapper) {
        return exists((LatLng2) model, wrapper);
    }

    /**
     * An index of 0 or less means the model was never saved, so this returns false without
     * touching the database. Otherwise it checks for a row whose id equals index.
     */
    public final boolean exists(LatLng2 model, DatabaseWrapper wrapper) {
        return model.index > 0 && SQLite.selectCountOf().from(LatLng2.class).where(new SQLOperator[]{getPrimaryConditionClause(model)}).hasData(wrapper);
    }

    @Override
    public final String d() {
        // Includes id and binds three values; j() omits id and lets SQLite generate it.
        return "INSERT INTO `TWLocation`(`id`,`lat`,`lng`) VALUES (?,?,?)";
    }

    @Override
    public final String e() {
        // Three placeholders for SET and a fourth for WHERE id; bindUpdateValues fills all four.
        return "UPDATE `TWLocation` SET `id`=?,`lat`=?,`lng`=? WHERE `id`=?";
    }

    @Override
    public final String f() {
        return "DELETE FROM `TWLocation` WHERE `id`=?";
    }

    @Override
    public final String g() {
        return "CREATE TABLE IF NOT EXISTS `TWLocation`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `lat` REAL, `lng` REAL)";
    }

    @Override
    public final String j() {
        return "INSERT INTO `TWLocation`(`lat`,`lng`) VALUES (?,?)";
    }

    @Override
    public void a(FlowCursor cursor, Object model) {
        loadFromCursor(cursor, (LatLng2) model);
    }

    public final void loadFromCursor(FlowCursor cursor, LatLng2 model) {
        model.index = cursor.b("id");
        // The lat and lng columns are read into the fields latitude and longitude, the same pair
        // that bindValues writes.
        model.latitude = cursor.c("lat");
        model.longitude = cursor.c("lng");
    }

    @Override
    public Object h() {
        return newModel();
    }

    public final LatLng2 newModel() {
        return new LatLng2();
    }

    @Override
    public OperatorGroup a(Object model) {
        return getPrimaryConditionClause((LatLng2) model);
    }

    /**
     * Builds a clause on id only, which both exists and the a(Object) override use to find the
     * row.
     */
    public final OperatorGroup getPrimaryConditionClause(LatLng2 model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(ID.eq(model.index));
        return clause;
    }

    @Override
    public Number b(Object model) {
        return getAutoIncrementingId((LatLng2) model);
    }

    public final Number getAutoIncrementingId(LatLng2 model) {
        return model.index;
    }

    @Override
    public void a(Object model, Number number) {
        updateAutoIncrement((LatLng2) model, number);
    }

    public final void updateAutoIncrement(LatLng2 model, Number number) {
        // intValue narrows the generated key to the int index.
        model.index = number.intValue();
    }

    public final void bindDeleteValues(DatabaseStatement statement, LatLng2 model) {
        statement.a(1, model.index);
    }

    /**
     * With start 1, as both insert and update pass it, latitude lands in slot 2 and longitude in
     * slot 3.
     */
    public final void bindValues(DatabaseStatement statement, LatLng2 model, int start) {
        statement.a(start + 1, model.latitude);
        statement.a(start + 2, model.longitude);
    }

    public final void bindInsertValues(DatabaseStatement statement, LatLng2 model) {
        statement.a(1, model.index);
        bindValues(statement, model, 1);
    }

    /**
     * For a model with index 12, slot 1 and slot 4 both receive 12, so the SET keeps id unchanged
     * and the WHERE targets that row.
     */
    public final void bindUpdateValues(DatabaseStatement statement, LatLng2 model) {
        statement.a(1, model.index);
        bindValues(statement, model, 1);
        statement.a(4, model.index);
    }

    @Override
    public final ModelSaver<LatLng2> i() {
        return new AutoIncrementModelSaver<>();
    }
}
