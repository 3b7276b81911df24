package com.veldavel.cabbydriver.model;

import com.raizlabs.android.dbflow.e.a.n;
import com.raizlabs.android.dbflow.e.a.o;
import com.raizlabs.android.dbflow.e.a.p;
import com.raizlabs.android.dbflow.f.a.g;
import com.raizlabs.android.dbflow.f.a.i;
import com.raizlabs.android.dbflow.f.a.j;

/**
 * Binds and loads {@link Vendor} rows of the `Vendor` table.
 */
public final class VendorAdapter
  extends com.raizlabs.android.dbflow.f.f
{
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<String> nameColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(Vendor.class, "name");
  
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<String> brandNameColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(Vendor.class, "brandName");
  
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<String> phoneColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(Vendor.class, "phone1");
  
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<String> idColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(Vendor.class, "id");
  
  public static final com.raizlabs.android.dbflow.e.a.a.b_2<String> imgUrlColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(Vendor.class, "imgUrl");
  
  public static final com.raizlabs.android.dbflow.e.a.a.a_2[] allColumns = new com.raizlabs.android.dbflow.e.a.a.a_2[] {nameColumn, brandNameColumn, phoneColumn, idColumn, imgUrlColumn };
  
  public VendorAdapter(com.raizlabs.android.dbflow.config.b_2 databaseDefinition) {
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
  public final void bindUpdateValues(g wrapper, Vendor model) {
    wrapper.b(1, model.getName());
    wrapper.b(2, model.getBrandName());
    wrapper.b(3, model.getPhone1());
    wrapper.b(4, model.getId());
    wrapper.b(5, model.getImgUrl());
    wrapper.b(6, model.getId());
  }
  
  public final void bindValuesAt(g wrapper, Vendor model, int start) {
    wrapper.b(start + 1, model.getName());
    wrapper.b(start + 2, model.getBrandName());
    wrapper.b(start + 3, model.getPhone1());
    wrapper.b(start + 4, model.getId());
    wrapper.b(start + 5, model.getImgUrl());
  }
  
  public final void bindId(g wrapper, Vendor model) {
    wrapper.b(1, model.getId());
  }
  
  public final void loadFromCursor(j cursor, Vendor model) {
    model.setName(cursor.a("name"));
    model.setBrandName(cursor.a("brandName"));
    model.setPhone1(cursor.a("phone1"));
    model.setId(cursor.a("id"));
    model.setImgUrl(cursor.a("imgUrl"));
  }
  
  public final boolean exists(Vendor model, i wrapper) {
    return p.b().a(Vendor.class).a(new o[]{conditionById(model)}).c(wrapper);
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
    return "CREATE TABLE IF NOT EXISTS `Vendor`(`name` TEXT, `brandName` TEXT, `phone1` TEXT, `id` TEXT, `imgUrl` TEXT, PRIMARY KEY(`id`))";
  }
  
  public final n conditionById(Vendor model) {
    n clause = n.h();
    clause.a(idColumn.a(model.getId()));
    return clause;
  }
  
  public final Vendor newVendor() {
    return new Vendor();
  }
  
  @Override
  public n a(Object object) {
    return conditionById((Vendor) object);
  }
  
  @Override
  public void a(g wrapper, Object model) {
    bindId(wrapper, (Vendor) model);
  }
  
  @Override
  public void a(g wrapper, Object model, int start) {
    bindValuesAt(wrapper, (Vendor) model, start);
  }
  
  @Override
  public void a(j cursor, Object model) {
    loadFromCursor(cursor, (Vendor) model);
  }
  
  @Override
  public boolean a(Object model, i wrapper) {
    return exists((Vendor) model, wrapper);
  }
  
  @Override
  public void b(g wrapper, Object model) {
    bindUpdateValues(wrapper, (Vendor) model);
  }
  
  @Override
  public Object h() {
    return newVendor();
  }
}
