package com.veldavel.cabbydriver.common;

import com.raizlabs.android.dbflow.e.a.a.a_2;
import com.raizlabs.android.dbflow.e.a.a.b_2;
import com.raizlabs.android.dbflow.e.a.n;
import com.raizlabs.android.dbflow.e.a.o;
import com.raizlabs.android.dbflow.e.a.p;
import com.raizlabs.android.dbflow.f.a.g;
import com.raizlabs.android.dbflow.f.a.i;
import com.raizlabs.android.dbflow.f.a.j;
import com.raizlabs.android.dbflow.f.f;

/**
 * Maps LogEntry to the `ErrorLog` table. `time` is the only primary key, so update and delete
 * treat entries with equal time strings as the same row.
 */
public final class ErrorLogAdapter extends f {
   public static final b_2<String> timeColumn;
   public static final b_2<String> phoneColumn;
   public static final b_2<String> tagColumn;
   public static final b_2<Integer> levelColumn;
   public static final b_2<String> messageColumn;
   public static final b_2<String> classNameColumn;
   public static final a_2[] allColumns;

   public ErrorLogAdapter(com.raizlabs.android.dbflow.config.b_2 definition) {
      super(definition);
   }

   /**
    * Matches a row by `time` alone, the table's single key column.
    */
   public final n getPrimaryConditionClause(LogEntry entry) {
      n clause = n.h();
      clause.a(timeColumn.a(entry.time));
      return clause;
   }

   @Override
   public n a(Object model) {
      return getPrimaryConditionClause((LogEntry) model);
   }

   @Override
   public final Class<LogEntry> a() {
      return LogEntry.class;
   }

   public final boolean deleteModel(LogEntry entry, i database) {
      return p.b().a(LogEntry.class).a(new o[]{this.getPrimaryConditionClause(entry)}).c(database);
   }

   @Override
   public boolean a(Object model, i database) {
      return deleteModel((LogEntry) model, database);
   }

   /**
    * Indexes 1 to 6 follow the column order of the INSERT and UPDATE strings, so reordering
    * columns means changing both strings and these indexes.
    */
   public final void bindToStatement(g statement, LogEntry entry) {
      statement.b(1, entry.time);
      // `phone` is written from the class-wide LogEntry.instanceTag rather than from the entry, so
      // every row written at one time gets the same value.
      statement.b(2, LogEntry.instanceTag);
      statement.b(3, entry.tag);
      statement.a(4, entry.level);
      statement.b(5, entry.message);
      statement.b(6, entry.className);
      // the primary key for the WHERE clause of the update statement
      statement.b(7, entry.time);
   }

   @Override
   public void b(g statement, Object model) {
      bindToStatement(statement, (LogEntry) model);
   }

   /**
    * Same column order as the six-placeholder INSERT, shifted by offset. It has no seventh key
    * slot.
    */
   public final void bindToStatement(g statement, LogEntry entry, int offset) {
      statement.b(offset + 1, entry.time);
      statement.b(offset + 2, LogEntry.instanceTag);
      statement.b(offset + 3, entry.tag);
      statement.a(offset + 4, entry.level);
      statement.b(offset + 5, entry.message);
      statement.b(offset + 6, entry.className);
   }

   @Override
   public void a(g statement, Object model, int offset) {
      bindToStatement(statement, (LogEntry) model, offset);
   }

   public final void loadFromCursor(j cursor, LogEntry entry) {
      entry.time = cursor.a("time");
      // Reading a row assigns the shared static instanceTag, so the last row loaded decides its
      // value for every entry.
      LogEntry.instanceTag = cursor.a("phone");
      entry.tag = cursor.a("tag");
      entry.level = cursor.b("level");
      entry.message = cursor.a("message");
      entry.className = cursor.a("className");
   }

   @Override
   public void a(j cursor, Object model) {
      loadFromCursor(cursor, (LogEntry) model);
   }

   /**
    * Binds only the key, matching the single placeholder in the DELETE string.
    */
   public final void bindPrimaryKey(g statement, LogEntry entry) {
      statement.b(1, entry.time);
   }

   @Override
   public void a(g statement, Object model) {
      bindPrimaryKey(statement, (LogEntry) model);
   }

   @Override
   public final String b() {
      return "`ErrorLog`";
   }

   public final LogEntry newInstance() {
      return new LogEntry();
   }

   @Override
   public Object h() {
      return newInstance();
   }

   @Override
   public final String d() {
      return "INSERT INTO `ErrorLog`(`time`,`phone`,`tag`,`level`,`message`,`className`) VALUES (?,?,?,?,?,?)";
   }

   @Override
   public final String e() {
      return "UPDATE `ErrorLog` SET `time`=?,`phone`=?,`tag`=?,`level`=?,`message`=?,`className`=? WHERE `time`=?";
   }

   @Override
   public final String f() {
      return "DELETE FROM `ErrorLog` WHERE `time`=?";
   }

   @Override
   public final String g() {
      // With `time` as a TEXT primary key, inserting a second entry with an existing time string
      // violates the key.
      return "CREATE TABLE IF NOT EXISTS `ErrorLog`(`time` TEXT, `phone` TEXT, `tag` TEXT, `level` INTEGER, `message` TEXT, `className` TEXT, PRIMARY KEY(`time`))";
   }

   static {
      timeColumn = new b_2<>(LogEntry.class, "time");
      phoneColumn = new b_2<>(LogEntry.class, "phone");
      tagColumn = new b_2<>(LogEntry.class, "tag");
      levelColumn = new b_2<>(LogEntry.class, "level");
      messageColumn = new b_2<>(LogEntry.class, "message");
      classNameColumn = new b_2<>(LogEntry.class, "className");
      // Kept in table column order: time, phone, tag, level, message, className.
      allColumns = new a_2[]{timeColumn, phoneColumn, tagColumn, levelColumn, messageColumn, classNameColumn};
   }
}
