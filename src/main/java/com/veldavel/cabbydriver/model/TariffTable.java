/*
 * Maps FareConfig objects to rows of the SQLite table `Tariff` for DBFlow: it supplies the CREATE,
 * INSERT, UPDATE and DELETE text, binds a model's getters to those placeholders, fills a model
 * from a cursor row and checks whether a row with the model's id exists. Every override that takes
 * an Object casts it to FareConfig and forwards to a typed method, which holds the logic. The
 * twelve columns appear in one fixed order in the property array, the SQL strings, the bind
 * positions and the cursor reads, and all of these must change together.
 */
package com.veldavel.cabbydriver.model;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class TariffTable extends ModelAdapter {

  public static final Property<String> ID = new Property<>(FareConfig.class, "id");
  public static final Property<String> CATEGORY = new Property<>(FareConfig.class,
          "category");
  public static final Property<Float> RATE_PER_KM = new Property<>(FareConfig.class,
          "ratePerKm");
  public static final Property<Float> MAX_FREE_WAIT_TIME = new Property<>(FareConfig.class
          , "maxFreeWaitTime");
  public static final Property<Float> WAIT_TIME_CHARGE = new Property<>(FareConfig.class,
          "waitTimeCharge");
  public static final Property<Float> MIN_FARE = new Property<>(FareConfig.class, "minFare");
  public static final Property<Float> MIN_KM = new Property<>(FareConfig.class, "minKm");
  public static final Property<Float> LONG_DISTANCE_RIDE_DRIVER_RATE = new Property<>(FareConfig
          .class, "longDistanceRideDriverRate");
  public static final Property<String> VENDOR = new Property<>(FareConfig.class, "vendor");
  public static final Property<Float> MIN_OUTSTATION_KM = new Property<>(FareConfig.class,
          "minOutstationKm");
  public static final Property<String> DRIVER_ID = new Property<>(FareConfig.class,
          "driverId");
  public static final Property<String> TYPE = new Property<>(FareConfig.class, "type");

  /**
   * Same order as the INSERT and CREATE TABLE columns and the bind positions.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{ID,
          CATEGORY, RATE_PER_KM, MAX_FREE_WAIT_TIME, WAIT_TIME_CHARGE, MIN_FARE, MIN_KM, LONG_DISTANCE_RIDE_DRIVER_RATE,
          VENDOR, MIN_OUTSTATION_KM, DRIVER_ID, TYPE};

  public TariffTable(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  /**
   * Quoted with backticks, matching the table name inside the SQL strings below.
   */
  @Override
  public final String b() {
    return "`Tariff`";
  }

  /**
   * The condition is `id` equal to the model's id, the only key since CREATE TABLE declares
   * PRIMARY KEY(`id`); exists and a(Object) both use it.
   */
  public final OperatorGroup getPrimaryConditionClause(FareConfig model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(ID.eq(model.getId()));
    return clause;
  }

  @Override
  public final Class<FareConfig> a() {
    return FareConfig.class;
  }

  /**
   * A non-FareConfig argument makes this cast throw ClassCastException, as in the other Object
   * overrides.
   */
  @Override
  public OperatorGroup a(Object model) {
    return getPrimaryConditionClause((FareConfig) model);
  }

  /**
   * Fills the thirteen placeholders of the UPDATE text from e(): positions 1 to 12 follow the SET
   * list and 13 is the WHERE `id`. Both get the same getId(), so an update rewrites the row in
   * place and keeps its id.
   */
  public final void bindUpdateValues(DatabaseStatement statement, FareConfig model) {
    statement.b(1, model.getId());
    statement.b(2, model.getCategory());
    statement.a(3, model.getRatePerKm());
    statement.a(4, model.getMaxFreeWaitTime());
    statement.a(5, model.getWaitTimeCharge());
    statement.a(6, model.getMinFare());
    statement.a(7, model.getMinKm());
    statement.a(8, model.getLongDistanceRideDriverRate());
    statement.b(9, model.getVendor());
    statement.a(10, model.getMinOutstationKm());
    statement.b(11, model.getDriverId());
    statement.b(12, model.getType());
    statement.b(13, model.getId());
  }

  @Override
  public void b(DatabaseStatement statement, Object model) {
    bindUpdateValues(statement, (FareConfig) model);
  }

  /**
   * Fills the twelve INSERT placeholders from d(), each shifted by start: with start 0 the id
   * lands at 1 and type at 12, with start 12 at 13 and 24.
   */
  public final void bindValuesWithOffset(DatabaseStatement statement, FareConfig model, int start) {
    statement.b(start + 1, model.getId());
    statement.b(start + 2, model.getCategory());
    statement.a(start + 3, model.getRatePerKm());
    statement.a(start + 4, model.getMaxFreeWaitTime());
    statement.a(start + 5, model.getWaitTimeCharge());
    statement.a(start + 6, model.getMinFare());
    statement.a(start + 7, model.getMinKm());
    statement.a(start + 8, model.getLongDistanceRideDriverRate());
    statement.b(start + 9, model.getVendor());
    statement.a(start + 10, model.getMinOutstationKm());
    statement.b(start + 11, model.getDriverId());
    statement.b(start + 12, model.getType());
  }

  @Override
  public void a(DatabaseStatement statement, Object model, int start) {
    bindValuesWithOffset(statement, (FareConfig) model, start);
  }

  /**
   * Only the id is bound, to the single placeholder of the DELETE text from f().
   */
  public final void bindDeleteValues(

          DatabaseStatement statement, FareConfig model) {
    statement.b(1, model.getId());
  }

  @Override
  public void a(DatabaseStatement statement, Object model) {
    bindDeleteValues(statement, (FareConfig) model);
  }

  /**
   * Passes each column name to the cursor in CREATE TABLE order and hands the result to the
   * matching setter; the REAL columns also pass a null Float as second argument. The names must
   * match the CREATE TABLE column names.
   */
  public final void loadFromCursor(FlowCursor cursor,
                                   FareConfig model) {
    model.setId(cursor.a("id"));
    model.setCategory(cursor.a("category"));
    model.setRatePerKm(cursor.a("ratePerKm", (Float) null));
    model.setMaxFreeWaitTime(cursor.a("maxFreeWaitTime", (Float) null));
    model.setWaitTimeCharge(cursor.a("waitTimeCharge", (Float) null));
    model.setMinFare(cursor.a("minFare", (Float) null));
    model.setMinKm(cursor.a("minKm", (Float) null));
    model.setLongDistanceRideDriverRate(cursor.a("longDistanceRideDriverRate", (Float) null));
    model.setVendor(cursor.a("vendor"));
    model.setMinOutstationKm(cursor.a("minOutstationKm", (Float) null));
    model.setDriverId(cursor.a("driverId"));
    model.setType(cursor.a("type"));
  }

  @Override
  public void a(FlowCursor cursor, Object model) {
    loadFromCursor(cursor, (FareConfig) model);
  }

  /**
   * Counts `Tariff` rows whose id equals the model's id; hasData is true when that count is above
   * zero.
   */
  public final boolean exists(FareConfig model, DatabaseWrapper databaseWrapper) {
    return SQLite.selectCountOf().from(FareConfig.class).where(new SQLOperator[]{getPrimaryConditionClause(model)}).hasData(databaseWrapper);
  }

  @Override
  public boolean a(Object model, DatabaseWrapper databaseWrapper) {
    return exists((FareConfig) model, databaseWrapper);
  }

  public final FareConfig newInstance() {
    return new FareConfig();
  }

  /**
   * Twelve placeholders in ALL_COLUMN_PROPERTIES order, filled by bindValuesWithOffset.
   */
  @Override
  public final String d() {
    return "INSERT INTO `Tariff`(`id`,`category`,`ratePerKm`,`maxFreeWaitTime`,`waitTimeCharge`,`minFare`,`minKm`,`longDistanceRideDriverRate`,`vendor`,`minOutstationKm`,`driverId`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Twelve SET placeholders then the WHERE id, thirteen in all, filled by bindUpdateValues.
   */
  @Override
  public final String e() {
    return "UPDATE `Tariff` SET `id`=?,`category`=?,`ratePerKm`=?,`maxFreeWaitTime`=?,`waitTimeCharge`=?,`minFare`=?,`minKm`=?,`longDistanceRideDriverRate`=?,`vendor`=?,`minOutstationKm`=?,`driverId`=?,`type`=? WHERE `id`=?";
  }

  @Override
  public final String f() {
    return "DELETE FROM `Tariff` WHERE `id`=?";
  }

  /**
   * IF NOT EXISTS leaves an existing table untouched, so columns added here never reach an
   * existing database without an ALTER TABLE migration.
   */
  @Override
  public final String g() {
    return "CREATE TABLE IF NOT EXISTS `Tariff`(`id` TEXT, `category` TEXT, `ratePerKm` REAL, `maxFreeWaitTime` REAL, `waitTimeCharge` REAL, `minFare` REAL, `minKm` REAL, `longDistanceRideDriverRate` REAL, `vendor` TEXT, `minOutstationKm` REAL, `driverId` TEXT, `type` TEXT, PRIMARY KEY(`id`))";
  }

  /**
   * A fresh FareConfig from newInstance, with no field set yet.
   */
  @Override
  public Object h() {
    return newInstance();
  }
}
