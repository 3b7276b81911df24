package com.veldavel.cabbydriver.model;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

/**
 * Maps {@link LocationLog} to the `LocationLog` table, keyed by its date.
 */
public final class LocationLogTableAdapter extends ModelAdapter<LocationLog> {
  /**
   * This converter is shared with the static `date` property, which fetches it through this
   * adapter.
   */
  private final DateConverter dateConverter;

  public LocationLogTableAdapter(DatabaseHolder holder,
      DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The cast requires the converter registered for Date to be a DateConverter. Any other type
    // throws ClassCastException.
    dateConverter = (DateConverter) holder
        .getTypeConverterForClass(Date.class);
  }

  /**
   * Creates a new instance of {@link LocationLog}
   */
  @Override
  public LocationLog h() {
    return newInstance();
  }

  /**
   * Returns the name of the table associated with the {@link LocationLog}
   */
  @Override
  public final String b() {
    return "`LocationLog`";
  }

  /**
   * Returns the model class handled by this adapter.
   */
  @Override
  public final Class<LocationLog> a() {
    return LocationLog.class;
  }

  /**
   * Creates a new instance of {@link LocationLog}
   *
   * @return a {@link LocationLog}
   */
  public final LocationLog newInstance() {
    return new LocationLog();
  }

  /**
   * Returns the INSERT SQL statement.
   */
  @Override
  public final String d() {
    // `latLng_id` stores the index of the referenced LatLng2, not the LatLng2 itself.
    return "INSERT INTO `LocationLog`(`latLng_id`,`distance`,`time`,`date`,`accuracy`,`status`,`driverId`) VALUES (?,?,?,?,?,?,?)";
  }

  /**
   * Returns the UPDATE SQL statement, keyed by `date`.
   */
  @Override
  public final String e() {
    // This statement has eight placeholders: seven SET values, then the WHERE date.
    return "UPDATE `LocationLog` SET `latLng_id`=?,`distance`=?,`time`=?,`date`=?,`accuracy`=?,`status`=?,`driverId`=? WHERE `date`=?";
  }

  /**
   * Returns the DELETE SQL statement, keyed by `date`.
   */
  @Override
  public final String f() {
    return "DELETE FROM `LocationLog` WHERE `date`=?";
  }

  /**
   * Returns the CREATE TABLE SQL statement, including the foreign key to {@link LatLng2}.
   */
  @Override
  public final String g() {
    // `date` is the primary key and `driverId` must be non-null. The LatLng2 table name is
    // resolved at run time. Neither update nor delete cascades from LatLng2.
    return "CREATE TABLE IF NOT EXISTS `LocationLog`(`latLng_id` INTEGER, `distance` REAL, `time` REAL, `date` INTEGER, `accuracy` REAL, `status` INTEGER, `driverId` TEXT NOT NULL ON CONFLICT FAIL, PRIMARY KEY(`date`), FOREIGN KEY(`latLng_id`) REFERENCES " + FlowManager.getTableName(LatLng2.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  /**
   * Binds the UPDATE query statement: all columns, then the `date` of the WHERE clause.
   */
  @Override
  public final void b(DatabaseStatement databaseStatement,
      LocationLog model) {
    // The date is converted once and bound both as a value and as the key, so SET and WHERE always
    // agree. A null date binds null in both places.
    Long dateValue = model.date != null ? dateConverter.getDBValue(model.date) : null;
    // A null latLng takes the else branch, so no LatLng2 index is written.
    if (model.latLng != null) {
      databaseStatement.a(1, model.latLng.index);
    } else {
      databaseStatement.a(1);
    }
    databaseStatement.a(2, model.getDistance());
    databaseStatement.a(3, model.getTime());
    databaseStatement.a(4, dateValue);
    databaseStatement.a(5, model.getAccuracy());
    databaseStatement.a(6, model.getStatus());
    databaseStatement.b(7, model.getDriverId());
    // This is the WHERE key, the same converted value as position 4.
    databaseStatement.a(8, dateValue);
  }

  /**
   * Binds the DELETE query statement.
   */
  @Override
  public final void a(DatabaseStatement databaseStatement,
      LocationLog model) {
    Long dateValue = model.date != null ? dateConverter.getDBValue(model.date) : null;
    databaseStatement.a(1, dateValue);
  }

  /**
   * Binds the INSERT query statement, starting after the given index.
   */
  @Override
  public final void a(DatabaseStatement databaseStatement,
      LocationLog model, int start) {
    // The null handling matches the update binder, shifted by `start`.
    if (model.latLng != null) {
      databaseStatement.a(start + 1, model.latLng.index);
    } else {
      databaseStatement.a(start + 1);
    }
    databaseStatement.a(start + 2, model.getDistance());
    databaseStatement.a(start + 3, model.getTime());
    // A null date stays null rather than being passed to the converter.
    databaseStatement.a(start + 4, model.date != null ? dateConverter.getDBValue(model.date) : null);
    databaseStatement.a(start + 5, model.getAccuracy());
    databaseStatement.a(start + 6, model.getStatus());
    databaseStatement.b(start + 7, model.getDriverId());
  }

  /**
   * Loads the current cursor row into the given model, querying the referenced {@link LatLng2}.
   */
  @Override
  public final void a(FlowCursor cursor,
      LocationLog model) {
    // The referenced LatLng2 is fetched with a separate query for each loaded row, matching its ID
    // against the stored `latLng_id`.
    int index_latLng = cursor.getColumnIndex("latLng_id");
    if (index_latLng != -1 && !cursor.isNull(index_latLng)) {
      model.latLng = SQLite.select(new IProperty[0]).from(LatLng2.class)
              .where().and(TWLocationAdapter.ID.eq(cursor.getInt(index_latLng))).querySingle();
    } else {
      model.latLng = null;
    }
    model.setDistance(cursor.c("distance"));
    model.setTime(cursor.c("time"));
    int index_date = cursor.getColumnIndex("date");
    // A missing or NULL column passes null through the converter rather than skipping it.
    if (index_date != -1 && !cursor.isNull(index_date)) {
      model.date = dateConverter.getModelValue(cursor.getLong(index_date));
    } else {
      model.date = dateConverter.getModelValue(null);
    }
    model.setAccuracy(cursor.c("accuracy"));
    model.setStatus(cursor.b("status"));
    model.setDriverId(cursor.a("driverId"));
  }

  /**
   * Returns the condition that selects the model by its primary key.
   */
  @Override
  public final OperatorGroup a(LocationLog model) {
    OperatorGroup clause = OperatorGroup.clause();
    Long dateValue = model.date != null ? dateConverter.getDBValue(model.date) : null;
    // Matches on the converted Long, the same form the binders store.
    clause.and(date.invertProperty().eq(dateValue));
    return clause;
  }

  /**
   * Returns true if the specified model exists in the DB.
   */
  @Override
  public final boolean a(LocationLog model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
        .from(LocationLog.class)
        .where(new SQLOperator[]{a(model)})
        .hasData(wrapper);
  }

  public static final Property<Integer> latLngId = new Property<Integer>(LocationLog.class, "latLng_id");

  public static final Property<Double> distance = new Property<Double>(LocationLog.class, "distance");

  public static final Property<Double> time = new Property<Double>(LocationLog.class, "time");

  /**
   * The converter is looked up lazily from the adapter registered for the model class, rather than
   * held statically.
   */
  public static final TypeConvertedProperty<Long, Date> date = new TypeConvertedProperty<Long, Date>(LocationLog.class, "date", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      // The registered adapter for LocationLog must be this class for the cast to succeed.
      return ((LocationLogTableAdapter) FlowManager.getModelAdapter(modelClass)).dateConverter;
    }
  });

  public static final Property<Double> accuracy = new Property<Double>(LocationLog.class, "accuracy");

  public static final Property<Integer> status = new Property<Integer>(LocationLog.class, "status");

  public static final Property<String> driverId = new Property<String>(LocationLog.class, "driverId");

  /**
   * All column properties of the table.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {latLngId, distance, time, date, accuracy, status, driverId};
}
