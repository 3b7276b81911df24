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
 * Maps {@link Config} to the `Config` table.
 */
public final class ConfigTableAdapter extends ModelAdapter<Config> {

  public ConfigTableAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  /**
   * Creates a new instance of {@link Config}
   */
  @Override
  public Config h() {
    return newInstance();
  }

  /**
   * Returns the name of the table associated with the {@link Config}
   */
  @Override
  public final String b() {
    return "`Config`";
  }

  /**
   * Returns the model class handled by this adapter.
   */
  @Override
  public final Class<Config> a() {
    return Config.class;
  }

  /**
   * Creates a new instance of {@link Config}
   *
   * @return a {@link Config}
   */
  public final Config newInstance() {
    return new Config();
  }

  /**
   * Returns the INSERT SQL statement.
   */
  @Override
  public final String d() {
    // `id` is inserted explicitly, so a second insert with the same id triggers the table's
    // conflict rule.
    return "INSERT INTO `Config`(`id`,`minTripResponseTime`,`loginSmsTime`) VALUES (?,?,?)";
  }

  /**
   * Returns the UPDATE SQL statement, keyed by `id`.
   */
  @Override
  public final String e() {
    // This statement has four placeholders: three SET values, then the WHERE id.
    return "UPDATE `Config` SET `id`=?,`minTripResponseTime`=?,`loginSmsTime`=? WHERE `id`=?";
  }

  /**
   * Returns the DELETE SQL statement, keyed by `id`.
   */
  @Override
  public final String f() {
    return "DELETE FROM `Config` WHERE `id`=?";
  }

  /**
   * Returns the CREATE TABLE SQL statement.
   */
  @Override
  public final String g() {
    // ON CONFLICT REPLACE makes an insert with an existing id replace that row instead of failing.
    // Since Config ids default to 0, repeated saves keep one row.
    return "CREATE TABLE IF NOT EXISTS `Config`(`id` INTEGER, `minTripResponseTime` INTEGER, `loginSmsTime` INTEGER, PRIMARY KEY(`id`) ON CONFLICT REPLACE)";
  }

  /**
   * Binds the UPDATE query statement: all columns, then the `id` of the WHERE clause.
   */
  @Override
  public final void b(DatabaseStatement databaseStatement,
      Config model) {
    // The id is bound at both 1 and 4 with the same value, so the key itself is never changed.
    databaseStatement.a(1, model.id);
    databaseStatement.a(2, model.minTripResponseTime);
    databaseStatement.a(3, model.loginSmsTime);
    databaseStatement.a(4, model.id);
  }

  /**
   * Binds the DELETE query statement.
   */
  @Override
  public final void a(DatabaseStatement databaseStatement,
      Config model) {
    databaseStatement.a(1, model.id);
  }

  /**
   * Binds the INSERT query statement, starting after the given index.
   */
  @Override
  public final void a(DatabaseStatement databaseStatement,
      Config model, int start) {
    // The offset is applied as in the other adapters: with start 0, id goes to index 1 and
    // loginSmsTime to index 3.
    databaseStatement.a(start + 1, model.id);
    databaseStatement.a(start + 2, model.minTripResponseTime);
    databaseStatement.a(start + 3, model.loginSmsTime);
  }

  /**
   * Loads the current cursor row into the given model.
   */
  @Override
  public final void a(FlowCursor cursor,
      Config model) {
    // All three fields are primitive ints, so nothing here can load as null.
    model.id = cursor.b("id");
    model.minTripResponseTime = cursor.b("minTripResponseTime");
    model.loginSmsTime = cursor.b("loginSmsTime");
  }

  /**
   * Returns the condition that selects the model by its primary key.
   */
  @Override
  public final OperatorGroup a(Config model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The match is on `id` only, which is normally 0 for every Config.
    clause.and(id.eq(model.id));
    return clause;
  }

  /**
   * Returns true if the specified model exists in the DB.
   */
  @Override
  public final boolean a(Config model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
        .from(Config.class)
        .where(new SQLOperator[]{a(model)})
        .hasData(wrapper);
  }

  public static final Property<Integer> id = new Property<Integer>(Config.class, "id");

  public static final Property<Integer> minTripResponseTime = new Property<Integer>(Config.class, "minTripResponseTime");

  public static final Property<Integer> loginSmsTime = new Property<Integer>(Config.class, "loginSmsTime");

  /**
   * All column properties of the table.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, minTripResponseTime, loginSmsTime};
}
