/*
 * Maps Vendor objects to rows of the `Vendor` table, which has five TEXT columns with id as the
 * primary key. The SQL text methods return statements with ? placeholders, and the bind methods
 * fill them through the Vendor getters in the order name, brandName, phone1, id, imgUrl.
 * loadFromCursor reads the same columns back by name through the setters. Each Object-typed
 * override casts its argument to Vendor and delegates to the typed method.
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
 * Binds and loads {@link Vendor} rows of the `Vendor` table.
 */
public final class VendorAdapter
  extends ModelAdapter
{
  public static final Property<String> nameColumn = new Property<>(Vendor.class, "name");
  
  public static final Property<String> brandNameColumn = new Property<>(Vendor.class, "brandName");
  
  /**
   * The field is called phoneColumn, but the column it names is "phone1", matching getPhone1 and
   * setPhone1.
   */
  public static final Property<String> phoneColumn = new Property<>(Vendor.class, "phone1");
  
  public static final Property<String> idColumn = new Property<>(Vendor.class, "id");
  
  public static final Property<String> imgUrlColumn = new Property<>(Vendor.class, "imgUrl");
  
  /**
   * Listed in the INSERT column order, with id in fourth place rather than first.
   */
  public static final IProperty[] allColumns = new IProperty[] {nameColumn, brandNameColumn, phoneColumn, idColumn, imgUrlColumn };
  
  public VendorAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }
  
  @Override
  public final Class<Vendor> a() {
    return Vendor.class;
  }
  
  @Override
  public final String b() {
    return "`Vendor`";
  }
  
  // Values of the UPDATE statement, followed by the id for its WHERE clause.
  public final void bindUpdateValues(DatabaseStatement wrapper, Vendor model) {
    // Indexes 1 to 5 fill the SET list of the UPDATE text.
    wrapper.b(1, model.getName());
    wrapper.b(2, model.getBrandName());
    wrapper.b(3, model.getPhone1());
    // id is written through SET as well, with the same value used in the WHERE clause at index 6,
    // so the key stays unchanged.
    wrapper.b(4, model.getId());
    wrapper.b(5, model.getImgUrl());
    // The sixth placeholder is the WHERE key, so the row matched is the one holding the model's
    // current id.
    wrapper.b(6, model.getId());
  }
  
  public final void bindValuesAt(DatabaseStatement wrapper, Vendor model, int start) {
    // With start 0 the values go to placeholders 1 to 5 of the INSERT text; id lands at start + 4
    // because it is the fourth column.
    wrapper.b(start + 1, model.getName());
    wrapper.b(start + 2, model.getBrandName());
    wrapper.b(start + 3, model.getPhone1());
    wrapper.b(start + 4, model.getId());
    wrapper.b(start + 5, model.getImgUrl());
  }
  
  public final void bindId(DatabaseStatement wrapper, Vendor model) {
    // Fills the only placeholder of the DELETE text.
    wrapper.b(1, model.getId());
  }
  
  public final void loadFromCursor(FlowCursor cursor, Vendor model) {
    model.setName(cursor.a("name"));
    model.setBrandName(cursor.a("brandName"));
    model.setPhone1(cursor.a("phone1"));
    model.setId(cursor.a("id"));
    model.setImgUrl(cursor.a("imgUrl"));
  }
  
  public final boolean exists(Vendor model, DatabaseWrapper wrapper) {
    // True when any row has the model's id; the other columns are not compared.
    return SQLite.selectCountOf().from(Vendor.class).where(new SQLOperator[]{conditionById(model)}).hasData(wrapper);
  }
  
  @Override
  public final String d() {
    return "INSERT INTO `Vendor`(`name`,`brandName`,`phone1`,`id`,`imgUrl`) VALUES (?,?,?,?,?)";
  }
  
  @Override
  public final String e() {
    return "UPDATE `Vendor` SET `name`=?,`brandName`=?,`phone1`=?,`id`=?,`imgUrl`=? WHERE `id`=?";
  }
  
  @Override
  public final String f() {
    return "DELETE FROM `Vendor` WHERE `id`=?";
  }
  
  @Override
  public final String g() {
    // id is declared as the fourth column, yet it is the primary key, so two vendors with the same
    // id cannot both be inserted.
    return "CREATE TABLE IF NOT EXISTS `Vendor`(`name` TEXT, `brandName` TEXT, `phone1` TEXT, `id` TEXT, `imgUrl` TEXT, PRIMARY KEY(`id`))";
  }
  
  public final OperatorGroup conditionById(Vendor model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Each call builds a new clause holding only the id comparison.
    clause.and(idColumn.eq(model.getId()));
    return clause;
  }
  
  public final Vendor newVendor() {
    return new Vendor();
  }
  
  @Override
  public OperatorGroup a(Object object) {
    // An argument that is not a Vendor throws ClassCastException here, and the same holds for the
    // other Object-typed overrides.
    return conditionById((Vendor) object);
  }
  
  @Override
  public void a(DatabaseStatement wrapper, Object model) {
    bindId(wrapper, (Vendor) model);
  }
  
  @Override
  public void a(DatabaseStatement wrapper, Object model, int start) {
    bindValuesAt(wrapper, (Vendor) model, start);
  }
  
  @Override
  public void a(FlowCursor cursor, Object model) {
    loadFromCursor(cursor, (Vendor) model);
  }
  
  @Override
  public boolean a(Object model, DatabaseWrapper wrapper) {
    return exists((Vendor) model, wrapper);
  }
  
  @Override
  public void b(DatabaseStatement wrapper, Object model) {
    bindUpdateValues(wrapper, (Vendor) model);
  }
  
  @Override
  public Object h() {
    return newVendor();
  }
}
