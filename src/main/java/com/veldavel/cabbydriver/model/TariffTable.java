package com.veldavel.cabbydriver.model;

/**
 * Maps FareConfig to the `Tariff` table; column names here must match the SQL strings below
 * exactly.
 */
public final class TariffTable extends com.raizlabs.android.dbflow.f.f {

  public static final com.raizlabs.android.dbflow.e.a.a.b_2<String> ID = new com.raizlabs.android.dbflow.e.a.a.b_2<>(FareConfig.class, "id");
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<String> CATEGORY = new com.raizlabs.android.dbflow.e.a.a.b_2<>(FareConfig.class,
          "category");
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<Float> RATE_PER_KM = new com.raizlabs.android.dbflow.e.a.a.b_2<>(FareConfig.class,
          "ratePerKm");
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<Float> MAX_FREE_WAIT_TIME = new com.raizlabs.android.dbflow.e.a.a.b_2<>(FareConfig.class
          , "maxFreeWaitTime");
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<Float> WAIT_TIME_CHARGE = new com.raizlabs.android.dbflow.e.a.a.b_2<>(FareConfig.class,
          "waitTimeCharge");
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<Float> MIN_FARE = new com.raizlabs.android.dbflow.e.a.a.b_2<>(FareConfig.class, "minFare");
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<Float> MIN_KM = new com.raizlabs.android.dbflow.e.a.a.b_2<>(FareConfig.class, "minKm");
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<Float> LONG_DISTANCE_RIDE_DRIVER_RATE = new com.raizlabs.android.dbflow.e.a.a.b_2<>(FareConfig
          .class, "longDistanceRideDriverRate");
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<String> VENDOR = new com.raizlabs.android.dbflow.e.a.a.b_2<>(FareConfig.class, "vendor");
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<Float> MIN_OUTSTATION_KM = new com.raizlabs.android.dbflow.e.a.a.b_2<>(FareConfig.class,
          "minOutstationKm");
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<String> DRIVER_ID = new com.raizlabs.android.dbflow.e.a.a.b_2<>(FareConfig.class,
          "driverId");
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<String> TYPE = new com.raizlabs.android.dbflow.e.a.a.b_2<>(FareConfig.class, "type");

  /**
   * Order must match the column order of the insert and create statements.
   */
  public static final com.raizlabs.android.dbflow.e.a.a.a_2[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.e.a.a.a_2[]{ID,
          CATEGORY, RATE_PER_KM, MAX_FREE_WAIT_TIME, WAIT_TIME_CHARGE, MIN_FARE, MIN_KM, LONG_DISTANCE_RIDE_DRIVER_RATE,
          VENDOR, MIN_OUTSTATION_KM, DRIVER_ID, TYPE};

  public TariffTable(com.raizlabs.android.dbflow.config.b_2 databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final String b() {
    return "`Tariff`";
  }

  /**
   * Rows are identified by id alone, the table's primary key.
   */
  public final com.raizlabs.android.dbflow.e.a.n getPrimaryConditionClause(FareConfig model) {
    com.raizlabs.android.dbflow.e.a.n clause = com.raizlabs.android.dbflow.e.a.n.h();
    clause.a(ID.a(model.getId()));
    return clause;
  }

  @Override
  public final Class<FareConfig> a() {
    return FareConfig.class;
  }

  @Override
  public com.raizlabs.android.dbflow.e.a.n a(Object model) {
    return getPrimaryConditionClause((FareConfig) model);
  }

  /**
   * Positions 1–12 follow the insert column order; position 13 repeats id for the update
   * statement's trailing WHERE `id`=? placeholder.
   */
  public final void bindInsertValues(com.raizlabs.android.dbflow.f.a.g statement, FareConfig model) {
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
  public void b(com.raizlabs.android.dbflow.f.a.g statement, Object model) {
    bindInsertValues(statement, (FareConfig) model);
  }

  /**
   * Same order without the trailing id; with start 0, id binds at 1 and type at 12.
   */
  public final void bindValuesWithOffset(com.raizlabs.android.dbflow.f.a.g statement, FareConfig model, int start) {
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
  public void a(com.raizlabs.android.dbflow.f.a.g statement, Object model, int start) {
    bindValuesWithOffset(statement, (FareConfig) model, start);
  }

  /**
   * Binds id to the single placeholder of the delete statement.
   */
  public final void bindDeleteValues(

          com.raizlabs.android.dbflow.f.a.g statement, FareConfig model) {
    statement.b(1, model.getId());
  }

  @Override
  public void a(com.raizlabs.android.dbflow.f.a.g statement, Object model) {
    bindDeleteValues(statement, (FareConfig) model);
  }

  /**
   * Float columns pass a null Float as the second argument, while String columns pass only the
   * name.
   */
  public final void loadFromCursor(com.raizlabs.android.dbflow.f.a.j cursor,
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
  public void a(com.raizlabs.android.dbflow.f.a.j cursor, Object model) {
    loadFromCursor(cursor, (FareConfig) model);
  }

  public final boolean delete(FareConfig model, com.raizlabs.android.dbflow.f.a.i databaseWrapper) {
    return com.raizlabs.android.dbflow.e.a.p.b().a(FareConfig.class).a(new com.raizlabs.android.dbflow.e.a.o[]{getPrimaryConditionClause(model)}).c(databaseWrapper);
  }

  @Override
  public boolean a(Object model, com.raizlabs.android.dbflow.f.a.i databaseWrapper) {
    return delete((FareConfig) model, databaseWrapper);
  }

  public final FareConfig newInstance() {
    return new FareConfig();
  }

  @Override
  public final String d() {
    // Twelve placeholders, one per column; inserting an id that already exists violates the
    // primary key.
    return "INSERT INTO `Tariff`(`id`,`category`,`ratePerKm`,`maxFreeWaitTime`,`waitTimeCharge`,`minFare`,`minKm`,`longDistanceRideDriverRate`,`vendor`,`minOutstationKm`,`driverId`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String e() {
    // Thirteen placeholders: twelve SET values then the id in WHERE.
    return "UPDATE `Tariff` SET `id`=?,`category`=?,`ratePerKm`=?,`maxFreeWaitTime`=?,`waitTimeCharge`=?,`minFare`=?,`minKm`=?,`longDistanceRideDriverRate`=?,`vendor`=?,`minOutstationKm`=?,`driverId`=?,`type`=? WHERE `id`=?";
  }

  @Override
  public final String f() {
    return "DELETE FROM `Tariff` WHERE `id`=?";
  }

  @Override
  public final String g() {
    // IF NOT EXISTS leaves an existing table unchanged, so new columns need a migration.
    return "CREATE TABLE IF NOT EXISTS `Tariff`(`id` TEXT, `category` TEXT, `ratePerKm` REAL, `maxFreeWaitTime` REAL, `waitTimeCharge` REAL, `minFare` REAL, `minKm` REAL, `longDistanceRideDriverRate` REAL, `vendor` TEXT, `minOutstationKm` REAL, `driverId` TEXT, `type` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public Object h() {
    return newInstance();
  }
}
