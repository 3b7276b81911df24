/*
 * Maps LogEntry objects to rows of the ErrorLog SQLite table for DBFlow. Each single-letter
 * override casts its Object argument to LogEntry and passes it to a typed helper, which holds the
 * real logic. The SQL strings fix the column order as time, phone, tag, level, message, className,
 * and every binding helper writes its values at matching positions. The time string is the primary
 * key, so it alone identifies a row for lookups, updates and deletes.
 */
package com.veldavel.cabbydriver.common;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;

public final class ErrorLogAdapter extends ModelAdapter {
   public static final Property<String> timeColumn;
   public static final Property<String> phoneColumn;
   public static final Property<String> tagColumn;
   public static final Property<Integer> levelColumn;
   public static final Property<String> messageColumn;
   public static final Property<String> classNameColumn;
   public static final IProperty[] allColumns;

   public ErrorLogAdapter(DatabaseDefinition definition) {
      super(definition);
   }

   /**
    * Matches on time only, so two entries with the same time string share one key and exists
    * reports true for either.
    */
   public final OperatorGroup getPrimaryConditionClause(LogEntry entry) {
      OperatorGroup clause = OperatorGroup.clause();
      clause.and(timeColumn.eq(entry.time));
      return clause;
   }

   @Override
   public OperatorGroup a(Object model) {
      return getPrimaryConditionClause((LogEntry) model);
   }

   @Override
   public final Class<LogEntry> a() {
      return LogEntry.class;
   }

   public final boolean exists(LogEntry entry, DatabaseWrapper database) {
      // Builds a count query limited to the entry's time key and runs it on the given database.
      return SQLite.selectCountOf().from(LogEntry.class).where(new SQLOperator[]{this.getPrimaryConditionClause(entry)}).hasData(database);
   }

   @Override
   public boolean a(Object model, DatabaseWrapper database) {
      return exists((LogEntry) model, database);
   }

   public final void bindToUpdateStatement(DatabaseStatement statement, LogEntry entry) {
      statement.b(1, entry.time);
      // The phone column takes the static LogEntry.instanceTag rather than a field of the entry,
      // so every row written carries the current value.
      statement.b(2, LogEntry.instanceTag);
      statement.b(3, entry.tag);
      statement.a(4, entry.level);
      statement.b(5, entry.message);
      statement.b(6, entry.className);
      // the primary key for the WHERE clause of the update statement
      statement.b(7, entry.time);
   }

   @Override
   public void b(DatabaseStatement statement, Object model) {
      bindToUpdateStatement(statement, (LogEntry) model);
   }

   public final void bindToStatement(DatabaseStatement statement, LogEntry entry, int offset) {
      // Positions 1 to 6 after the offset follow the column list of the insert statement from d();
      // with offset 0 they line up with its six placeholders.
      statement.b(offset + 1, entry.time);
      statement.b(offset + 2, LogEntry.instanceTag);
      statement.b(offset + 3, entry.tag);
      statement.a(offset + 4, entry.level);
      statement.b(offset + 5, entry.message);
      statement.b(offset + 6, entry.className);
   }

   @Override
   public void a(DatabaseStatement statement, Object model, int offset) {
      bindToStatement(statement, (LogEntry) model, offset);
   }

   public final void loadFromCursor(FlowCursor cursor, LogEntry entry) {
      entry.time = cursor.a("time");
      // The phone column is stored in the static LogEntry.instanceTag, which all entries share, so
      // the last row loaded sets it.
      LogEntry.instanceTag = cursor.a("phone");
      entry.tag = cursor.a("tag");
      // Columns are looked up by the same names used in the CREATE TABLE statement from g().
      entry.level = cursor.b("level");
      entry.message = cursor.a("message");
      entry.className = cursor.a("className");
   }

   @Override
   public void a(FlowCursor cursor, Object model) {
      loadFromCursor(cursor, (LogEntry) model);
   }

   public final void bindPrimaryKey(DatabaseStatement statement, LogEntry entry) {
      // Position 1 matches the single placeholder in the delete statement from f().
      statement.b(1, entry.time);
   }

   @Override
   public void a(DatabaseStatement statement, Object model) {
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
      // IF NOT EXISTS makes it harmless to run this statement again when the table is already
      // there.
      return "CREATE TABLE IF NOT EXISTS `ErrorLog`(`time` TEXT, `phone` TEXT, `tag` TEXT, `level` INTEGER, `message` TEXT, `className` TEXT, PRIMARY KEY(`time`))";
   }

   static {
      timeColumn = new Property<>(LogEntry.class, "time");
      phoneColumn = new Property<>(LogEntry.class, "phone");
      tagColumn = new Property<>(LogEntry.class, "tag");
      levelColumn = new Property<>(LogEntry.class, "level");
      messageColumn = new Property<>(LogEntry.class, "message");
      classNameColumn = new Property<>(LogEntry.class, "className");
      // Same order as the table columns.
      allColumns = new IProperty[]{timeColumn, phoneColumn, tagColumn, levelColumn, messageColumn, classNameColumn};
   }
}
