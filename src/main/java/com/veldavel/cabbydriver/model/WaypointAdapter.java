/*
 * Maps Waypoint objects to rows of the `Waypoint` table, whose integer id is an autoincrement
 * primary key and whose latLng_id column refers to a row of the LatLng2 table. There are two
 * insert texts: one lists id and pairs with bindInsertWithId, and the other leaves id out for the
 * database to assign. Dates pass through a DateConverter that the constructor takes from the
 * DatabaseHolder. Before a waypoint's own row is written, its LatLng2 is saved, so that the
 * position's index can be bound as latLng_id. On loading, each row runs its own query to fetch its
 * LatLng2.
 */
package com.veldavel.cabbydriver.model;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Binds and loads {@link Waypoint} rows of the `Waypoint` table; the date is stored through the date converter.
 */
public final class WaypointAdapter
  extends ModelAdapter {
  /**
   * The constructor takes this from the holder, and the static dateColumn reaches it through the
   * adapter that FlowManager returns.
   */
  private final DateConverter dateConverter;

  public static final Property<String> bookingIdColumn = new Property<>(Waypoint.class, "bookingId");

  /**
   * Stores the index of a LatLng2 row, not coordinates.
   */
  public static final Property<Integer> latLngIdColumn = new Property<>(Waypoint.class, "latLng_id");

  public static final Property<Double> distanceColumn = new Property<>(Waypoint.class, "distance");

  public static final Property<Double> timeColumn = new Property<>(Waypoint.class, "time");

  /**
   * The true argument and the getter make this a property whose database value is a Long and whose
   * model value is a Date; the converter is looked up each time through FlowManager, not at class
   * load.
   */
  public static final TypeConvertedProperty<Long, Date> dateColumn = new TypeConvertedProperty<>(Waypoint.class, "date", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> table) {
      // The cast assumes that the adapter registered for the table is a WaypointAdapter; any other
      // adapter throws ClassCastException.
      return ((WaypointAdapter) FlowManager.getModelAdapter(table)).dateConverter;
    }
  }
  );

  public static final Property<Double> accuracyColumn = new Property<>(Waypoint.class, "accuracy");

  public static final Property<Float> directionColumn = new Property<>(Waypoint.class, "direction");

  public static final Property<Integer> idColumn = new Property<>(Waypoint.class, "id");

  public static final IProperty[] allColumns = new IProperty[]{bookingIdColumn, latLngIdColumn, distanceColumn, timeColumn, dateColumn, accuracyColumn, directionColumn, idColumn};

  public WaypointAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The holder must map Date to a DateConverter, or this cast throws ClassCastException.
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<Waypoint> a() {
    return Waypoint.class;
  }

  @Override
  public final String b() {
    return "`Waypoint`";
  }

  public final void bindInsertWithId(DatabaseStatement wrapper, Waypoint model) {
    // The id takes placeholder 1 of the id-first INSERT text, and start 1 then shifts the other
    // values to 2 through 8, so bookingId goes to 2 and direction to 8.
    wrapper.a(1, model.id);
    bindValuesAt(wrapper, model, 1);
  }

  public final void bindValuesAt(DatabaseStatement wrapper, Waypoint model, int start) {
    wrapper.b(start + 1, model.bookingId);
    // When a position is set, its index becomes latLng_id; the else branch covers a waypoint with
    // no position.
    if (model.latLng != null) {
      wrapper.a(start + 2, model.latLng.index);
    } else {
      wrapper.a(start + 2);
    }
    wrapper.a(start + 3, model.getDistance());
    // getTime boxes a primitive, so the unboxing here cannot meet a null.
    wrapper.a(start + 4, model.getTime().doubleValue());
    // The date goes through the converter, while a null date is bound as null without calling the
    // converter.
    wrapper.a(start + 5, model.date != null ? dateConverter.getDBValue(model.date) : null);
    wrapper.a(start + 6, model.getAccuracy());
    wrapper.a(start + 7, model.direction);
  }

  // Values of the UPDATE statement, followed by the id for its WHERE clause.
  public final void bindUpdateValues(DatabaseStatement wrapper, Waypoint model) {
    wrapper.b(1, model.bookingId);
    if (model.latLng != null) {
      wrapper.a(2, model.latLng.index);
    } else {
      wrapper.a(2);
    }
    wrapper.a(3, model.getDistance());
    wrapper.a(4, model.getTime().doubleValue());
    wrapper.a(5, model.date != null ? dateConverter.getDBValue(model.date) : null);
    wrapper.a(6, model.getAccuracy());
    wrapper.a(7, model.direction);
    // The UPDATE text has nine placeholders: seven values, the id in the SET list at 8, and the
    // WHERE key at 9, both the same id.
    wrapper.a(8, model.id);
    wrapper.a(9, model.id);
  }

  public final void bindId(DatabaseStatement wrapper, Waypoint model) {
    // Fills the only placeholder of the DELETE text.
    wrapper.a(1, model.id);
  }

  public final void loadFromCursor(FlowCursor cursor, Waypoint model) {
    model.bookingId = cursor.a("bookingId");
    // getColumnIndex returns -1 when the cursor lacks the column, and the isNull check stops a
    // NULL key from being read as 0.
    int index_latLng = cursor.getColumnIndex("latLng_id");
    if (index_latLng != -1 && !cursor.isNull(index_latLng)) {
      // A separate single-row query runs for each loaded waypoint, so loading n rows costs n extra
      // queries.
      model.latLng =
        SQLite.select(new IProperty[0]).from(LatLng2.class).where(new SQLOperator[0])
          .and(TWLocationAdapter.ID.eq(cursor.getInt(index_latLng)))
          .querySingle();
    } else {
      model.latLng = null;
    }
    model.setDistance(cursor.c("distance"));
    model.setTime(cursor.c("time"));
    int index_date = cursor.getColumnIndex("date");
    if (index_date != -1 && !cursor.isNull(index_date)) {
      // The stored long goes back through the same converter that wrote it.
      model.date = dateConverter.getModelValue(cursor.getLong(index_date));
    } else {
      // When the column is missing or null, null is handed to the converter rather than left
      // unset, so the result is whatever the converter returns for null.
      model.date = dateConverter
        .getModelValue(null);
    }
    model.setAccuracy(cursor.c("accuracy"));
    model.direction = cursor.d("direction");
    model.id = cursor.b("id");
  }

  public final boolean exists(Waypoint model, DatabaseWrapper wrapper) {
    // An id of 0 or below means the waypoint was never saved, so the check returns false without
    // querying.
    return model.id > 0 && SQLite
      .selectCountOf()
      .from(Waypoint.class)
      .where(new SQLOperator[]{autoIncrementCondition(model)})
      .hasData(wrapper);
  }

  @Override
  public final String d() {
    return "INSERT INTO `Waypoint`(`id`,`bookingId`,`latLng_id`,`distance`,`time`,`date`,`accuracy`,`direction`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String e() {
    return "UPDATE `Waypoint` SET `bookingId`=?,`latLng_id`=?,`distance`=?,`time`=?,`date`=?,`accuracy`=?,`direction`=?,`id`=? WHERE `id`=?";
  }

  @Override
  public final String f() {
    return "DELETE FROM `Waypoint` WHERE `id`=?";
  }

  @Override
  public final String g() {
    // The LatLng2 table name is looked up at run time through FlowManager and not written into the
    // text.
    return "CREATE TABLE IF NOT EXISTS `Waypoint`(`bookingId` TEXT, `latLng_id` INTEGER, `distance` REAL, `time` REAL, `date` INTEGER, `accuracy` REAL, `direction` REAL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, FOREIGN KEY(`latLng_id`) REFERENCES " + FlowManager.getTableName(LatLng2.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }


  @Override
  public final ModelSaver<Waypoint> i() {
    // Leads to the id-free insert text and the auto-increment id methods below.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final String j() {
    // Leaves out id, so the database assigns the key.
    return "INSERT INTO `Waypoint`(`bookingId`,`latLng_id`,`distance`,`time`,`date`,`accuracy`,`direction`) VALUES (?,?,?,?,?,?,?)";
  }

  public final OperatorGroup autoIncrementCondition(
    Waypoint model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(idColumn.eq(model.id));
    return clause;
  }

  public final Number getAutoIncrementId(Waypoint model) {
    return model.id;
  }

  public final void setAutoIncrementId(Waypoint model, Number number) {
    // intValue narrows the number, so a key above Integer.MAX_VALUE wraps; 2147483648 becomes
    // -2147483648.
    model.id = number.intValue();
  }

  public final Waypoint newWaypoint() {
    return new Waypoint();
  }

  @Override
  public Number b(Object object) {
    return getAutoIncrementId((Waypoint) object);
  }

  @Override
  public OperatorGroup a(Object object) {
    return autoIncrementCondition((Waypoint) object);
  }

  @Override
  public void a(Object object, Number number) {
    setAutoIncrementId((Waypoint) object, number);
  }

  @Override
  public void a(DatabaseStatement wrapper, Object model, int start) {
    bindValuesAt(wrapper, (Waypoint) model, start);
  }

  @Override
  public void a(FlowCursor cursor, Object model) {
    loadFromCursor(cursor, (Waypoint) model);
  }

  @Override
  public void a(DatabaseStatement wrapper, Object model) {
    bindId(wrapper, (Waypoint) model);
  }

  @Override
  public boolean a(Object model, DatabaseWrapper wrapper) {
    return exists((Waypoint) model, wrapper);
  }

  @Override
  public Object h() {
    return newWaypoint();
  }

  @Override
  public void b(DatabaseStatement wrapper, Object model) {
    bindUpdateValues(wrapper, (Waypoint) model);
  }

  @Override
  public void c(DatabaseStatement wrapper, Object model) {
    bindInsertWithId(wrapper, (Waypoint) model);
  }

  // Saves the position row first, so that its id is the stored `latLng_id`.
  @Override
  public void b(Object model, DatabaseWrapper wrapper) {
    // A waypoint with no position saves nothing here, and its latLng_id is bound through the
    // no-position branch.
    if (((Waypoint) model).latLng != null) {
      ((Waypoint) model).latLng.save(wrapper);
    }
  }
}
