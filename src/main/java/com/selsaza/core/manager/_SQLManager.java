/*
 * Maps classes carrying a Table annotation, and their public fields carrying Column, onto tables
 * in one SQLite file, writing every statement as literal SQL text built by reflection. Saves turn
 * each object into an UPDATE when it has a positive auto-increment id, or a REPLACE INTO
 * otherwise. Reads through Build turn each row back into a new instance by the same type rules.
 * Strings are quoted with single quotes doubled, booleans are stored as the text 'true' or
 * 'false', Date as epoch milliseconds and char as its int code. Each public write or read closes
 * the database it was given when done, so a database passed in cannot be reused afterwards. The
 * async variants hand the same call to _Subscribes.subscribe.
 */
package com.selsaza.core.manager;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.selsaza.core.ZsxApplicationManager;
import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.helper._Subscribes;
import com.selsaza.core.interfaces.Column;
import com.selsaza.core.interfaces.IComplete;
import com.selsaza.core.interfaces.ILoading;
import com.selsaza.core.interfaces.ILoadingCallback;
import com.selsaza.core.interfaces.Table;
import com.selsaza.core.utils._Lists;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * sql处理
 */

public class _SQLManager {

    /**
     * File name of the database that getDatabase opens inside the application's files directory.
     */
    public static final String DB_NAME = "lib_sql.db";
    /**
     * Names of tables that checkDatabaseTable created in this process. A static set shared by all
     * calls; a table that already existed is never added, so its sqlite_master lookup repeats on
     * every check.
     */
    private static Set<String> tables = new HashSet<>();

    // 本月份开始日期
    static final String FirstDayFromMonth = "date('now','start of month')";
    /**
     * SQLite expression text for the current timestamp converted to local time, padded with spaces
     * for concatenation.
     */
    static final String CurrentTimeKey = " (datetime(CURRENT_TIMESTAMP,'localtime'))";
    static final String DateKey = " DATETIME ";
    static final String IntegerKey = " INTEGER ";
    static final String FloatKey = " REAL ";
    static final String LongKey = " BIGINT ";
    static final String TextKey = " TEXT ";
    static final String PrimaryKey = " PRIMARY KEY(?,?) ";
    static final String PrimaryKeyAutoKey = " PRIMARY KEY AUTOINCREMENT ";
    static final String ForeignKeyOnDeleteKey = " foreign key (?) REFERENCES ?(?) ON DELETE CASCADE ";
    static final String UniqueKey = " UNIQUE ";
    static final String CreateTableKey = "CREATE TABLE IF NOT EXISTS ";

    /**
     * 构建查询类
     */
    public static <T> Build<T> query(Activity activity, Class<T> cls) {
        // The activity is kept so that Build.list can skip its callback once the activity is
        // finishing.
        return new Build<T>(activity, cls);
    }

    public static void saveAsync(Object item) {
        // getDatabase opens a new connection here, on the calling side, and save closes it after
        // the work runs.
        saveAsync(getDatabase(), item);
    }

    public static void saveAsync(SQLiteDatabase database, Object item) {
        // Arrays.asList wraps the single item so that every save path goes through the list
        // overload.
        saveAsync(database, Arrays.asList(item));
    }

    public static void saveAsync(List<Object> item) {
        saveAsync(getDatabase(), item);
    }

    public static void saveAsync(final SQLiteDatabase database, final List<Object> item) {
        // An empty list, as _Lists.isEmpty judges it, returns at once with nothing scheduled.
        if (_Lists.isEmpty(item)) return;
        _Subscribes.subscribe(new ILoading() {
            @Override
            public void doInBackground() {
                // save closes this database in its finally block, so the same database object must
                // not be handed to later calls.
                save(database, item);
            }
        });
    }

    public static void save(Object item) {
        save(getDatabase(), item);
    }

    public static void save(SQLiteDatabase database, Object item) {
        save(database, Arrays.asList(item));
    }

    public static void save(List<Object> item) {
        save(getDatabase(), item);
    }

    public static void save(SQLiteDatabase database, List<Object> item) {
        if (_Lists.isEmpty(item)) return;
        // The table and its columns come from the first item's class. That class must carry Table,
        // because getAnnotation returns null otherwise and table.value() then throws a
        // NullPointerException.
        Class<?> cls = item.get(0).getClass();
        Table table = cls.getAnnotation(Table.class);
        // Creates the table if it is missing before any write. If that table already exists with
        // fewer columns, this step does not catch it; the catch block below does.
        checkDatabaseTable(database, table.value(), cls);
        try {
            for (int i = 0; i < item.size(); i++) {
                // Each item is its own statement with no transaction around them. For example, an
                // item with id 5 becomes an UPDATE, while an item with id 0 becomes a REPLACE INTO
                // without the id column.
                database.execSQL(getReplaceSQL(item.get(i), false));
            }
        } catch (SQLiteException e) {
            // A missing column (named by a REPLACE INTO or an UPDATE) means the stored table
            // predates a field added to the class, so the table is dropped and rebuilt from the
            // current fields and every item is written again, an item with an id under that id.
            // Rows already in the table are lost in this path.
            if (e.getMessage().contains("table " + table.value() + " has no column named") || e.getMessage().contains("no such column")) {
                database.execSQL(getDropSQL(cls));
                database.execSQL(getCreateSQL(cls));
                for (int i = 0; i < item.size(); i++) {
                    // insertId is true here because an UPDATE would match no row in the freshly
                    // created, empty table; the REPLACE INTO puts the positive id in directly.
                    database.execSQL(getReplaceSQL(item.get(i), true));
                }
            } else {
                // Any other SQLite error is logged only in debug builds and otherwise dropped, so
                // the caller gets no sign that the save failed.
                if (LogUtil.DEBUG) {
                    LogUtil.e(e);
                }
            }
        } finally {
            // Runs on every path, including after the rebuild.
            database.close();
        }
    }

    public static void delete(Object item) {
        delete(getDatabase(), item);
    }

    /**
     * Picks the row to delete by the first public Column field marked autoincrement. Failing that,
     * it uses the first field marked unique. With neither, nothing is deleted. For example, an id
     * field named _id holding 7 gives the where clause "_id = 7".
     */
    public static void delete(SQLiteDatabase database, Object item) {
        final Table table = item.getClass().getAnnotation(Table.class);
        Field[] fields = item.getClass().getFields();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            if (column != null && column.autoincrement()) {
                try {
                    Object id = field.get(item);
                    // The id is concatenated as is. A null id gives "= null", which matches no row
                    // in SQL, so nothing is deleted.
                    database.delete(table.value(), column.name() + " = " + id, null);
                } catch (IllegalAccessException e) {
                    if (LogUtil.DEBUG) {
                        LogUtil.e(e);
                    }
                }
                // Returns after the first autoincrement field even if reading it failed, so unique
                // columns are never tried for such a class.
                database.close();
                return;
            }
        }
        fields = item.getClass().getFields();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            if (column != null && column.unique()) {
                try {
                    Object value = field.get(item);
                    // A null unique value deletes nothing, but the method still closes the
                    // database and returns below.
                    if (value != null) {
                        // Single quotes are doubled to keep the literal intact; for example, it's
                        // becomes 'it''s'.
                        value = "'" + value.toString().replaceAll("'", "''") + "'";
                        database.delete(table.value(), column.name() + " = " + value, null);
                    }
                } catch (IllegalAccessException e) {
                    if (LogUtil.DEBUG) {
                        LogUtil.e(e);
                    }
                }
                database.close();
                return;
            }
        }
        // Reached only when the class has no autoincrement or unique Column field; the database is
        // closed without deleting anything.
        database.close();
    }

    public static void deleteAsync(Object item) {
        deleteAsync(getDatabase(), item);
    }

    /**
     * The database is opened by the overload before subscribing, and delete closes it.
     */
    public static void deleteAsync(final SQLiteDatabase database, final Object item) {
        _Subscribes.subscribe(new ILoading() {
            @Override
            public void doInBackground() {
                delete(database, item);
            }
        });
    }

    public static void clearAllAsync(Object item) {
        clearAllAsync(getDatabase(), item);
    }

    public static void clearAllAsync(final SQLiteDatabase database, final Object item) {
        _Subscribes.subscribe(new ILoading() {
            @Override
            public void doInBackground() {
                // clearAll closes the database once the rows are gone.
                clearAll(database, item);
            }
        });
    }

    public static void clearAll(Object item) {
        clearAll(getDatabase(), item);
    }

    public static void clearAll(SQLiteDatabase database, Object item) {
        final Table table = item.getClass().getAnnotation(Table.class);
        // A null where clause makes delete remove every row. The table itself stays, and the item
        // is used only for its class's Table annotation.
        database.delete(table.value(), null, null);
        database.close();
    }

    /**
     * Builds the CREATE statement from public Column fields, each adding ",name TYPE". For an int
     * id _id, a unique String name and a Date time, the result is "CREATE TABLE IF NOT EXISTS t (
     * _id Integer PRIMARY KEY autoincrement,name TEXT NOT NULL UNIQUE,time LONG );". Only String
     * columns get the UNIQUE constraint. A field type not listed gets a column with no declared
     * type.
     */
    private static String getCreateSQL(Class<?> cls) {
        Table table = cls.getAnnotation(Table.class);
        String tableName = table.value();
        StringBuilder sb = new StringBuilder();
        // getFields gives no promised order, but every statement names its columns, so the column
        // order in the table does not matter.
        Field[] fields = cls.getFields();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) continue;
            String columnName = column.name();
            sb.append(",").append(columnName);
            if (column.autoincrement()) {
                sb.append(" Integer PRIMARY KEY autoincrement");
                continue;
            }
            if (field.getType() == String.class) {
                sb.append(" TEXT");
                if (column.unique()) {
                    sb.append(" NOT NULL UNIQUE");
                }
            } else if (field.getType() == int.class || field.getType() == Integer.class) {
                sb.append(" INT");
            } else if (field.getType() == long.class || field.getType() == Long.class) {
                sb.append(" LONG");
            } else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                sb.append(" TEXT");
            } else if (field.getType() == float.class || field.getType() == Float.class) {
                sb.append(" REAL");
            } else if (field.getType() == double.class || field.getType() == Double.class) {
                sb.append(" REAL");
            } else if (field.getType() == Date.class) {
                sb.append(" LONG");
            } else if (field.getType() == char.class) {
                sb.append(" INT");
            }
        }
        if (sb.length() > 0) {
            // Drops the leading comma added before the first column.
            sb.deleteCharAt(0);
        }
        return String.format("CREATE TABLE IF NOT EXISTS %s ( %s );", tableName, sb);
    }

    /**
     * Ensures the table exists, using the cache first. Otherwise it counts matching rows in
     * sqlite_master through the alias count and creates the table from cls when the count is 0.
     */
    private static void checkDatabaseTable(SQLiteDatabase database, String database_table, Class cls) {
        if (tables.contains(database_table)) {
            return;
        }
        String sql = "SELECT count(*) count " + "FROM sqlite_master " + "WHERE type='table' AND name='" + database_table + "'";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(cursor.getColumnIndex("count"));
            // The cursor is closed before any CREATE runs; the else branch closes it when no row
            // comes back.
            cursor.close();
            if (count == 0) {
                database.execSQL(getCreateSQL(cls));
                tables.add(database_table);
            }
        } else {
            cursor.close();
        }
    }

    /**
     * Opens a new connection on every call, creating the file if needed. Each caller is
     * responsible for closing it, which save, delete, clearAll and list do.
     */
    private static SQLiteDatabase getDatabase() {
        File dbFile = new File(ZsxApplicationManager.getApplication().getFilesDir().getAbsolutePath(), DB_NAME);
        // Creates the parent directory first, because openOrCreateDatabase creates the file but
        // not missing directories.
        if (!dbFile.getParentFile().exists()) {
            dbFile.getParentFile().mkdirs();
        }
        return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }

    // A positive auto-increment id yields an UPDATE, otherwise a REPLACE INTO; with insertId (a
    // rebuilt, empty table) a positive id is written by the REPLACE INTO instead
    private static <T> String getReplaceSQL(T item, boolean insertId) {
        Class<?> cls = item.getClass();
        Table table = cls.getAnnotation(Table.class);
        // Stays 0 when there is no autoincrement field or its value is null, which routes the item
        // to the REPLACE INTO branch.
        int main_id = 0;
        String main_key = null;
        Field[] fields = cls.getFields();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            if (column != null && column.autoincrement()) {
                try {
                    field.setAccessible(true);
                    main_key = column.name();
                    // The value is cast to Integer, so the autoincrement field must be int or
                    // Integer. Any other type throws a ClassCastException, which the
                    // IllegalAccessException catch below does not handle.
                    main_id = field.get(item) == null ? 0 : (Integer) field.get(item);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Only the first autoincrement field is used.
                break;
            }
        }
        // For example, id 12 with insertId false gives "UPDATE t SET name = 'a',flag = 'true'
        // WHERE _id = 12;".
        if (main_id > 0 && !insertId) {
            StringBuilder set_sb = new StringBuilder();
            fields = cls.getFields();
            for (Field field : fields) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    String columnName = column.name();
                    if (column.autoincrement()) {
                        continue;
                    }
                    try {
                        Object data = field.get(item);
                        // Only columns whose update() is true are written into SET; a column with
                        // update() false keeps its stored value.
                        if (column.update()) {
                            set_sb.append(",").append(columnName).append(" = ");
                            if (field.getType() == String.class) {
                                if (data == null) {
                                    set_sb.append("null");
                                } else {
                                    set_sb.append("'").append(data.toString().replaceAll("'", "''")).append("'");
                                }
                            } else if (field.getType() == int.class || field.getType() == Integer.class) {
                                if (data == null) {
                                    // A null boxed number is written as 0, not NULL, so it reads
                                    // back as 0.
                                    set_sb.append(0);
                                } else {
                                    set_sb.append(data.toString());
                                }
                            } else if (field.getType() == long.class || field.getType() == Long.class) {
                                if (data == null) {
                                    set_sb.append(0);
                                } else {
                                    set_sb.append(data.toString());
                                }
                            } else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                                // Booleans are stored as the text 'true' or 'false', matching the
                                // TEXT column and the "true".equals check when reading; null as
                                // 'false', as other boxed nulls are stored as 0.
                                set_sb.append("'").append(data == null ? "false" : data.toString()).append("'");
                            } else if (field.getType() == float.class || field.getType() == Float.class) {
                                if (data == null) {
                                    set_sb.append(0.0);
                                } else {
                                    set_sb.append(data.toString());
                                }
                            } else if (field.getType() == double.class || field.getType() == Double.class) {
                                if (data == null) {
                                    set_sb.append(0.0);
                                } else {
                                    set_sb.append(data.toString());
                                }
                            } else if (field.getType() == Date.class) {
                                if (data == null) {
                                    set_sb.append(0);
                                } else {
                                    // Stored as milliseconds, matching the LONG column and the
                                    // getLong read in list.
                                    set_sb.append(((Date) data).getTime());
                                }
                            } else if (field.getType() == char.class) {
                                // Written as the character's code; for example, 'A' becomes 65,
                                // and list turns it back with a char cast.
                                set_sb.append((int) (Character) data);
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (set_sb.length() > 0) {
                set_sb.deleteCharAt(0);
            }
            // main_key and main_id go into the WHERE clause as plain text.
            return String.format("UPDATE %s SET %s WHERE %s = %s;", table.value(), set_sb.toString(), main_key, main_id);
        } else {
            // New items, with an id of 0 or less, leave out the id column so SQLite assigns one.
            // With SQLite's REPLACE, a clash on a UNIQUE column removes the old row before
            // inserting. For example, a new item whose name matches a stored row replaces that row
            // under a fresh id.
            StringBuilder column_sb = new StringBuilder();
            StringBuilder value_sb = new StringBuilder();
            fields = cls.getFields();
            for (Field field : fields) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    String columnName = column.name();
                    if (column.autoincrement()) {
                        if (main_id > 0) {
                            column_sb.append(",").append(columnName);
                            value_sb.append(",").append(main_id);
                        }
                        continue;
                    }
                    try {
                        Object data = field.get(item);
                        // Only columns whose insert() is true are written; others take the column
                        // default.
                        if (column.insert()) {
                            column_sb.append(",").append(columnName);
                            value_sb.append(",");
                            if (field.getType() == String.class) {
                                if (data == null) {
                                    value_sb.append("null");
                                } else {
                                    value_sb.append("'").append(data.toString().replaceAll("'", "''")).append("'");
                                }
                            } else if (field.getType() == int.class || field.getType() == Integer.class) {
                                if (data == null) {
                                    value_sb.append(0);
                                } else {
                                    value_sb.append(data.toString());
                                }
                            } else if (field.getType() == long.class || field.getType() == Long.class) {
                                if (data == null) {
                                    value_sb.append(0);
                                } else {
                                    value_sb.append(data.toString());
                                }
                            } else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                                value_sb.append("'").append(data == null ? "false" : data.toString()).append("'");
                            } else if (field.getType() == float.class || field.getType() == Float.class) {
                                if (data == null) {
                                    value_sb.append(0.0);
                                } else {
                                    value_sb.append(data.toString());
                                }
                            } else if (field.getType() == double.class || field.getType() == Double.class) {
                                if (data == null) {
                                    value_sb.append(0.0);
                                } else {
                                    value_sb.append(data.toString());
                                }
                            } else if (field.getType() == Date.class) {
                                if (data == null) {
                                    value_sb.append(0);
                                } else {
                                    value_sb.append(((Date) data).getTime());
                                }
                            } else if (field.getType() == char.class) {
                                value_sb.append((int) (Character) data);
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Both builders grow in step, one entry each per column, so trimming one leading comma
            // from each keeps them aligned.
            if (column_sb.length() > 0) {
                column_sb.deleteCharAt(0);
                value_sb.deleteCharAt(0);
            }
            return String.format("REPLACE INTO %s(%s) VALUES (%s);", table.value(), column_sb.toString(), value_sb.toString());
        }
    }

    /**
     * Used in the rebuild path of save, before getCreateSQL.
     */
    private static String getDropSQL(Class<?> cls) {
        Table table = cls.getAnnotation(Table.class);
        return String.format("DROP TABLE IF EXISTS %s;", table.value());
    }

    /**
     * Returns a SQLite date fragment for the start of today with the ? left as is; the number
     * itself is not inserted. A positive date picks '+? days'. Zero or negative picks '-? days';
     * for example, -2 gives the '-' form.
     */
    public static String _getDayDateKey(int date) {
        if (date > 0) {
            return " date('now','start of day','+? days') ";
        } else {
            return " date('now','start of day','-? days') ";
        }
    }

    /**
     * 构建查询类
     */
    public static class Build<T> {
        /**
         * Each fragment is stored already wrapped with its keyword and surrounding spaces. Calling
         * a setter again replaces the earlier value. The where text is inserted as raw SQL.
         */
        private String where;
        private String order;
        private String limit;

        private Activity activity;
        private Class<T> cls;

        private Build(Activity activity, Class<T> cls) {
            this.activity = activity;
            this.cls = cls;
        }

        public Build<T> where(String where) {
            this.where = String.format(" where %s ", where);
            return this;
        }

        public Build<T> orderAsc(String order) {
            this.order = String.format(" order by %s ", order);
            return this;
        }

        public Build<T> orderDesc(String order) {
            this.order = String.format(" order by %s desc ", order);
            return this;
        }

        public Build<T> limit(int offset, int rowCount) {
            // SQLite reads "limit a , b" as offset a and count b; for example, limit(20, 10) skips
            // 20 rows and returns the next 10.
            this.limit = String.format(" limit %d , %d ", offset, rowCount);
            return this;
        }

        public void list(IComplete<List<T>> complete) {
            list(getDatabase(), complete);
        }

        /**
         * The SQL text is built on the calling side, and the table check and query run in
         * doInBackground. A class without Table throws here, before anything is scheduled.
         */
        public void list(final SQLiteDatabase database, final IComplete<List<T>> complete) {
            final StringBuffer sql = new StringBuffer();
            sql.append("select * from ");
            final Table table = cls.getAnnotation(Table.class);
            if (table == null) {
                throw new IllegalArgumentException(" 确少 @Table 注解");
            }
            sql.append(table.value());
            // Fragments are appended as where, then order, then limit, which is the order SQL
            // requires.
            if (!TextUtils.isEmpty(where)) {
                sql.append(where);
            }
            if (!TextUtils.isEmpty(order)) {
                sql.append(order);
            }
            if (!TextUtils.isEmpty(limit)) {
                sql.append(limit);
            }
            _Subscribes.subscribe(new ILoadingCallback<List<T>>() {
                @Override
                public void onError(Throwable e) {
                }

                @Override
                public List<T> doInBackground() {
                    final List<T> list = new ArrayList<>();
                    Cursor cursor = null;
                    try {
                        // Creates a missing table first, so querying a class that was never saved
                        // returns an empty list instead of failing.
                        _SQLManager.checkDatabaseTable(database, table.value(), cls);
                        cursor = database.rawQuery(sql.toString(), null);
                        while (cursor.moveToNext()) {
                            // cls needs a public no-arg constructor. A failure here, or anywhere
                            // in the loop, is caught below and the rows built so far are returned.
                            final T obj = cls.newInstance();
                            Field[] fields = cls.getFields();
                            for (Field field : fields) {
                                Column column = field.getAnnotation(Column.class);
                                if (column != null) {
                                    if (field.getType() == String.class) {
                                        // getColumnIndex gives -1 for a column the table lacks,
                                        // and reading index -1 throws. That ends the loop with a
                                        // partial list.
                                        field.set(obj, cursor.getString(cursor.getColumnIndex(column.name())));
                                    } else if (field.getType() == int.class || field.getType() == Integer.class) {
                                        field.set(obj, cursor.getInt(cursor.getColumnIndex(column.name())));
                                    } else if (field.getType() == long.class || field.getType() == Long.class) {
                                        field.set(obj, cursor.getLong(cursor.getColumnIndex(column.name())));
                                    } else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                                        // Any value other than the text 'true', including NULL,
                                        // reads as false.
                                        field.set(obj, "true".equals(cursor.getString(cursor.getColumnIndex(column.name()))));
                                    } else if (field.getType() == float.class || field.getType() == Float.class) {
                                        field.set(obj, cursor.getFloat(cursor.getColumnIndex(column.name())));
                                    } else if (field.getType() == double.class || field.getType() == Double.class) {
                                        field.set(obj, cursor.getDouble(cursor.getColumnIndex(column.name())));
                                    } else if (field.getType() == Date.class) {
                                        long timeline = cursor.getLong(cursor.getColumnIndex(column.name()));
                                        // A Date saved as null was written as 0, so 0 leaves the
                                        // field at its default instead of setting the epoch date.
                                        if (timeline != 0) {
                                            field.set(obj, new Date(timeline));
                                        }
                                    } else if (field.getType() == char.class) {
                                        field.set(obj, (char) cursor.getInt(cursor.getColumnIndex(column.name())));
                                    }
                                }
                            }
                            list.add(obj);
                        }
                    } catch (Exception e) {
                        if (LogUtil.DEBUG) {
                            LogUtil.e(e);
                        }
                    } finally {
                        // Cursor and database are closed whether or not all rows were read.
                        if (cursor != null) {
                            cursor.close();
                        }
                        database.close();
                    }
                    return list;
                }

                @Override
                public void onComplete(List<T> result) {
                    // The result is dropped if the activity that started the query is finishing.
                    if (!activity.isFinishing()) {
                        complete.complete(result);
                    }
                }
            });
        }

    }

}
