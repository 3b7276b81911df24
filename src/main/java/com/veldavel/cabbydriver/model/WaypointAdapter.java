package com.veldavel.cabbydriver.model;

import com.raizlabs.android.dbflow.b.h;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.e.a.n;
import com.raizlabs.android.dbflow.e.a.o;
import com.raizlabs.android.dbflow.e.a.p;
import com.raizlabs.android.dbflow.f.a.g;
import com.raizlabs.android.dbflow.f.a.i;
import com.raizlabs.android.dbflow.f.a.j;

import java.util.Date;

/**
 * Binds and loads {@link Waypoint} rows of the `Waypoint` table; the date is stored through the date converter.
 */
public final class WaypointAdapter
  extends com.raizlabs.android.dbflow.f.f {
  private final com.raizlabs.android.dbflow.b.f dateConverter;

  public static final com.raizlabs.android.dbflow.e.a.a.b_2<String> bookingIdColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(Waypoint.class, "bookingId");

  public static final com.raizlabs.android.dbflow.e.a.a.b_2<Integer> latLngIdColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(Waypoint.class, "latLng_id");

  public static final com.raizlabs.android.dbflow.e.a.a.b_2<Double> distanceColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(Waypoint.class, "distance");

  public static final com.raizlabs.android.dbflow.e.a.a.b_2<Double> timeColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(Waypoint.class, "time");

  public static final com.raizlabs.android.dbflow.e.a.a.c_2<Long, Date> dateColumn = new com.raizlabs.android.dbflow.e.a.a.c_2<>(Waypoint.class, "date", true, new com.raizlabs.android.dbflow.e.a.a.c_2.a_2() {
    @Override
    public h a(Class<?> table) {
      return ((WaypointAdapter) FlowManager.f(table)).dateConverter;
    }
  }
  );

  public static final com.raizlabs.android.dbflow.e.a.a.b_2<Double> accuracyColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(Waypoint.class, "accuracy");

  public static final com.raizlabs.android.dbflow.e.a.a.b_2<Float> directionColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(Waypoint.class, "direction");

  public static final com.raizlabs.android.dbflow.e.a.a.b_2<Integer> idColumn = new com.raizlabs.android.dbflow.e.a.a.b_2<>(Waypoint.class, "id");

  public static final com.raizlabs.android.dbflow.e.a.a.a_2[] allColumns = new com.raizlabs.android.dbflow.e.a.a.a_2[]{bookingIdColumn, latLngIdColumn, distanceColumn, timeColumn, dateColumn, accuracyColumn, directionColumn, idColumn};

  public WaypointAdapter(com.raizlabs.android.dbflow.config.c_2 holder, com.raizlabs.android.dbflow.config.b_2 databaseDefinition) {
    super(databaseDefinition);
    dateConverter = (com.raizlabs.android.dbflow.b.f) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<Waypoint> a() {
    return Waypoint.class;
  }

  @Override
  public final String b() {
    return "`Waypoint`";
  }

  public final void bindInsertWithId(g wrapper, Waypoint model) {
    wrapper.a(1, model.id);
    bindValuesAt(wrapper, model, 1);
  }

  public final void bindValuesAt(g wrapper, Waypoint model, int start) {
    wrapper.b(start + 1, model.bookingId);
    if (model.latLng != null) {
      wrapper.a(start + 2, model.latLng.index);
    } else {
      wrapper.a(start + 2);
    }
    wrapper.a(start + 3, model.getDistance());
    wrapper.a(start + 4, model.getTime().doubleValue());
    wrapper.a(start + 5, model.date != null ? dateConverter.a(model.date) : null);
    wrapper.a(start + 6, model.getAccuracy());
    wrapper.a(start + 7, model.direction);
  }

  // Values of the UPDATE statement, followed by the id for its WHERE clause.
  public final void bindUpdateValues(g wrapper, Waypoint model) {
    wrapper.b(1, model.bookingId);
    if (model.latLng != null) {
      wrapper.a(2, model.latLng.index);
    } else {
      wrapper.a(2);
    }
    wrapper.a(3, model.getDistance());
    wrapper.a(4, model.getTime().doubleValue());
    wrapper.a(5, model.date != null ? dateConverter.a(model.date) : null);
    wrapper.a(6, model.getAccuracy());
    wrapper.a(7, model.direction);
    wrapper.a(8, model.id);
    wrapper.a(9, model.id);
  }

  public final void bindId(g wrapper, Waypoint model) {
    wrapper.a(1, model.id);
  }

  public final void loadFromCursor(j cursor, Waypoint model) {
    model.bookingId = cursor.a("bookingId");
    int index_latLng = cursor.getColumnIndex("latLng_id");
    if (index_latLng != -1 && !cursor.isNull(index_latLng)) {
      model.latLng =
        (LatLng2) p.a(new com.raizlabs.android.dbflow.e.a.a.a_2[0]).a(LatLng2.class).a(new o[0])
          .a(TWLocationAdapter.ID.a(Integer.valueOf(cursor.getInt(index_latLng))))
          .d();
    } else {
      model.latLng = null;
    }
    model.setDistance(cursor.c("distance"));
    model.setTime(cursor.c("time"));
    int index_date = cursor.getColumnIndex("date");
    if (index_date != -1 && !cursor.isNull(index_date)) {
      model.date = dateConverter.a(cursor.getLong(index_date));
    } else {
      model.date = dateConverter
        .a((Long) null);
    }
    model.setAccuracy(cursor.c("accuracy"));
    model.direction = cursor.d("direction");
    model.id = cursor.b("id");
  }

  public final boolean exists(Waypoint model, i wrapper) {
    return model.id > 0 && p
      .b()
      .a(Waypoint.class)
      .a(new o[]{autoIncrementCondition(model)})
      .c(wrapper);
  }

  @Override
  public final String d() {
    return "INSERT INTO `Waypoint`(`bookingId`,`latLng_id`,`distance`,`time`,`date`,`accuracy`,`direction`,`id`) VALUES (?,?,?,?,?,?,?,?)";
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
    return "CREATE TABLE IF NOT EXISTS `Waypoint`(`bookingId` TEXT, `latLng_id` INTEGER, `distance` REAL, `time` REAL, `date` INTEGER, `accuracy` REAL, `direction` REAL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, FOREIGN KEY(`latLng_id`) REFERENCES " + FlowManager.a(LatLng2.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }


  @Override
  public final com.raizlabs.android.dbflow.e.d.b_2<Waypoint> i() {
    return new com.raizlabs.android.dbflow.e.d.a_2<>();
  }

  @Override
  public final String j() {
    return "INSERT INTO `Waypoint`(`bookingId`,`latLng_id`,`distance`,`time`,`date`,`accuracy`,`direction`) VALUES (?,?,?,?,?,?,?)";
  }

  public final n autoIncrementCondition(
    Waypoint model) {
    n clause = n.h();
    clause.a(idColumn.a(model.id));
    return clause;
  }

  public final Number getAutoIncrementId(Waypoint model) {
    return model.id;
  }

  public final void setAutoIncrementId(Waypoint model, Number number) {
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
  public n a(Object object) {
    return autoIncrementCondition((Waypoint) object);
  }

  @Override
  public void a(Object object, Number number) {
    setAutoIncrementId((Waypoint) object, number);
  }

  @Override
  public void a(g wrapper, Object model, int start) {
    bindValuesAt(wrapper, (Waypoint) model, start);
  }

  @Override
  public void a(j cursor, Object model) {
    loadFromCursor(cursor, (Waypoint) model);
  }

  @Override
  public void a(g wrapper, Object model) {
    bindId(wrapper, (Waypoint) model);
  }

  @Override
  public boolean a(Object model, i wrapper) {
    return exists((Waypoint) model, wrapper);
  }

  @Override
  public Object h() {
    return newWaypoint();
  }

  @Override
  public void b(g wrapper, Object model) {
    bindUpdateValues(wrapper, (Waypoint) model);
  }

  @Override
  public void c(g wrapper, Object model) {
    bindInsertWithId(wrapper, (Waypoint) model);
  }
}
