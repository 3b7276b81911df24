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

/**
 * Maps {@link Vehicle} to the `Cab` table.
 */
public final class CabTableAdapter extends ModelAdapter<Vehicle> {

  public CabTableAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  /**
   * Creates a new instance of {@link Vehicle}
   */
  @Override
  public Vehicle h() {
    return newInstance();
  }

  /**
   * Returns the name of the table associated with the {@link Vehicle}
   */
  @Override
  public final String b() {
    return "`Cab`";
  }

  /**
   * Returns the model class handled by this adapter.
   */
  @Override
  public final Class<Vehicle> a() {
    return Vehicle.class;
  }

  /**
   * Creates a new instance of {@link Vehicle}
   *
   * @return a {@link Vehicle}
   */
  public final Vehicle newInstance() {
    return new Vehicle();
  }

  /**
   * Returns the INSERT SQL statement.
   */
  @Override
  public final String d() {
    // The column order here must match the insert binder: vendor takes placeholder start + 1 and
    // id takes start + 12.
    return "INSERT INTO `Cab`(`vendor`,`driver`,`capacity`,`model`,`category`,`description`,`registrationNo`,`status`,`rating`,`createdAt`,`updatedAt`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Returns the UPDATE SQL statement, keyed by `id`.
   */
  @Override
  public final String e() {
    // This statement has 13 placeholders. The first 12 set every column, including `id`, and the
    // 13th is the WHERE key.
    return "UPDATE `Cab` SET `vendor`=?,`driver`=?,`capacity`=?,`model`=?,`category`=?,`description`=?,`registrationNo`=?,`status`=?,`rating`=?,`createdAt`=?,`updatedAt`=?,`id`=? WHERE `id`=?";
  }

  /**
   * Returns the DELETE SQL statement, keyed by `id`.
   */
  @Override
  public final String f() {
    return "DELETE FROM `Cab` WHERE `id`=?";
  }

  /**
   * Returns the CREATE TABLE SQL statement.
   */
  @Override
  public final String g() {
    // `id` is TEXT and is the only primary key. The Java boolean `active` is stored in the INTEGER
    // column `status`.
    return "CREATE TABLE IF NOT EXISTS `Cab`(`vendor` TEXT, `driver` TEXT, `capacity` INTEGER, `model` TEXT, `category` TEXT, `description` TEXT, `registrationNo` TEXT, `status` INTEGER, `rating` REAL, `createdAt` TEXT, `updatedAt` TEXT, `id` TEXT, PRIMARY KEY(`id`))";
  }

  /**
   * Binds the UPDATE query statement: all columns, then the `id` of the WHERE clause.
   */
  @Override
  public final void b(DatabaseStatement databaseStatement,
      Vehicle model) {
    databaseStatement.b(1, model.getVendor());
    databaseStatement.b(2, model.getDriver());
    databaseStatement.a(3, model.getCapacity());
    databaseStatement.b(4, model.getModel());
    databaseStatement.b(5, model.getCategory());
    databaseStatement.b(6, model.getDescription());
    databaseStatement.b(7, model.getRegistrationNo());
    // The `status` column holds the `active` flag as 1 or 0, not a status value from the model.
    databaseStatement.a(8, model.active ? 1L : 0L);
    databaseStatement.a(9, model.getRating());
    databaseStatement.b(10, model.getCreatedAt());
    databaseStatement.b(11, model.getUpdatedAt());
    // Both positions get the same id, so an update never changes a row's key.
    databaseStatement.b(12, model.getId());
    databaseStatement.b(13, model.getId());
  }

  /**
   * Binds the DELETE query statement.
   */
  @Override
  public final void a(DatabaseStatement databaseStatement,
      Vehicle model) {
    databaseStatement.b(1, model.getId());
  }

  /**
   * Binds the INSERT query statement, starting after the given index.
   */
  @Override
  public final void a(DatabaseStatement databaseStatement,
      Vehicle model, int start) {
    // The `start` offset lets this binder fill statements whose placeholders do not begin at 1.
    // With start 0, vendor goes to index 1 and id to index 12.
    databaseStatement.b(start + 1, model.getVendor());
    databaseStatement.b(start + 2, model.getDriver());
    databaseStatement.a(start + 3, model.getCapacity());
    databaseStatement.b(start + 4, model.getModel());
    databaseStatement.b(start + 5, model.getCategory());
    databaseStatement.b(start + 6, model.getDescription());
    databaseStatement.b(start + 7, model.getRegistrationNo());
    databaseStatement.a(start + 8, model.active ? 1L : 0L);
    databaseStatement.a(start + 9, model.getRating());
    databaseStatement.b(start + 10, model.getCreatedAt());
    databaseStatement.b(start + 11, model.getUpdatedAt());
    databaseStatement.b(start + 12, model.getId());
  }

  /**
   * Loads the current cursor row into the given model.
   */
  @Override
  public final void a(FlowCursor cursor,
      Vehicle model) {
    model.setVendor(cursor.a("vendor"));
    model.setDriver(cursor.a("driver"));
    // A null fallback is passed so the boxed capacity can stay null instead of taking a primitive
    // default.
    model.setCapacity(cursor.a("capacity", (Integer) null));
    model.setModel(cursor.a("model"));
    model.setCategory(cursor.a("category"));
    model.setDescription(cursor.a("description"));
    model.setRegistrationNo(cursor.a("registrationNo"));
    // A missing or NULL `status` column always loads as inactive, never as an error.
    int index_active = cursor.getColumnIndex("status");
    if (index_active != -1 && !cursor.isNull(index_active)) {
      model.active = cursor.e(index_active);
    } else {
      model.active = false;
    }
    // Rating uses the same null fallback as capacity.
    model.setRating(cursor.a("rating", (Double) null));
    model.setCreatedAt(cursor.a("createdAt"));
    model.setUpdatedAt(cursor.a("updatedAt"));
    model.setId(cursor.a("id"));
  }

  /**
   * Returns the condition that selects the model by its primary key.
   */
  @Override
  public final OperatorGroup a(Vehicle model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The row is matched on `id` alone, so two vehicles with equal ids are the same row.
    clause.and(id.eq(model.getId()));
    return clause;
  }

  /**
   * Returns true if the specified model exists in the DB.
   */
  @Override
  public final boolean a(Vehicle model, DatabaseWrapper wrapper) {
    // Checks for any row matching the primary-key condition built by a(model).
    return SQLite.selectCountOf()
        .from(Vehicle.class)
        .where(new SQLOperator[]{a(model)})
        .hasData(wrapper);
  }

  public static final Property<String> vendor = new Property<String>(Vehicle.class, "vendor");

  public static final Property<String> driver = new Property<String>(Vehicle.class, "driver");

  public static final Property<Integer> capacity = new Property<Integer>(Vehicle.class, "capacity");

  public static final Property<String> model = new Property<String>(Vehicle.class, "model");

  public static final Property<String> category = new Property<String>(Vehicle.class, "category");

  public static final Property<String> description = new Property<String>(Vehicle.class, "description");

  public static final Property<String> registrationNo = new Property<String>(Vehicle.class, "registrationNo");

  /**
   * This property is typed Boolean, but the column stores the 1 or 0 written by the binders.
   */
  public static final Property<Boolean> status = new Property<Boolean>(Vehicle.class, "status");

  public static final Property<Double> rating = new Property<Double>(Vehicle.class, "rating");

  public static final Property<String> createdAt = new Property<String>(Vehicle.class, "createdAt");

  public static final Property<String> updatedAt = new Property<String>(Vehicle.class, "updatedAt");

  public static final Property<String> id = new Property<String>(Vehicle.class, "id");

  /**
   * All column properties of the table.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {vendor, driver, capacity, model, category, description, registrationNo, status, rating, createdAt, updatedAt, id};
}
