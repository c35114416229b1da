/*
 * Keeps one process-wide SQLiteOpenHelper for a local database at schema version 7, holding nine
 * tables: regions, location and search history, product browsing history, two category lists,
 * industries, map keyword history and chat records. Callers get the shared instance from
 * getInstance and then use the generic helpers. These helpers take table names, columns and WHERE
 * text as raw strings and splice them into SQL. Every read and write opens the writable database,
 * and the query helpers hand back open Cursors that the caller must close. An upgrade drops and
 * recreates all nine tables, so stored rows do not survive it.
 */
package com.mz.platform.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Table schemas are kept as CREATE TABLE IF NOT EXISTS strings, so replaying one against an
 * existing table does nothing. SQLite picks column affinity from substrings of the declared type,
 * so Varchar columns get TEXT affinity and Long columns get NUMERIC. MapInputHistroy declares
 * Keyword UNIQUE, so inserting a keyword that is already present fails, and insert2 then returns
 * -1 rather than throwing.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Volatile so the double-checked lock in getInstance never lets another thread see a partly
     * constructed helper.
     */
    private static volatile AppDatabaseHelper instance = null;
    /**
     * Set by getInstance outside the lock, only on a call that found no instance yet.
     */
    protected static Context appContext;

    /**
     * 地区表(所有地区均在一个表中，通过level判断等级，parentId判断父级）
     */
    private String areaTableSql =
            "create table if not exists AreaTable (" +
                    "_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "RegionId Integer, " +
                    "ParentId Integer, " +
                    "Name varchar, " +
                    "Level Integer, " +
                    "Spell varchar, " +
                    "Time Long)";

    /**
     * 历史定位记录
     */
    private String locationTableSql =
            "create table if not exists HistoryLocationTable(" +
                    "_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "UserName Varchar, " +
                    "Province Varchar, " +
                    "City Varchar, " +
                    "District Varchar, " +
                    "ProvinceId Integer, " +
                    "CityId Integer, " +
                    "DistrictId Integer, " +
                    "LocationType Integer, " +
                    "Lng NUMERIC, " +
                    "Lat NUMERIC, " +
                    "DetailAddress Varchar, " +
                    "PutRegionalType Integer, " +
                    "Time Long)";

    /**
     * 历史搜索记录
     */
    private String searchRecordTableSql =
            "create table if not exists SearchRecordTable(" +
                    "_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "UserId  Varchar," +
                    "RecordName Varchar, " +
                    "Time Long," +
                    "Type Integer)";
    /**
     * 历史足迹,最近浏览
     */
    private String productHistoryTableSql =
            "create table if not exists ProductHistoryTable(" +
                    "_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "UserId  Varchar," +
                    "ProductName Varchar, " +
                    "PictureUrl Varchar, " +
                    "ProductId Integer," +
                    "AdvertId Integer," +
                    "ProductType Integer," +
                    "Time Long)";

    /**
     * 商品的行业列表
     */
    private String categoryLevel1TableSql =
            "create table if not exists HistoryCategoryLevel1Table(" +
                    "_Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "Name Varchar," +
                    "PictureUrl Varchar," +
                    "ParentId Integer," +
                    "IndustryId Interger)";

    /**
     * 商品的行业列表
     */
    private String categoryLevel2TableSql =
            "create table if not exists HistoryCategoryLevel2Table(" +
                    "_Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "Name Varchar," +
                    "PictureUrl Varchar," +
                    "ParentId Integer," +
                    "IndustryId Interger)";

    /**
     * 地图输入历史
     */
    private String mapInputHistoryTableSql =
            "create table if not exists MapInputHistroy(" +
                    "_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "Keyword Varchar UNIQUE," +
                    "Time Long)";

    /**
     * 行业列表
     */
    private String industryTableSql =
            "create table if not exists IndustryTable (" +
                    "_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "Code varchar, " +
                    "ParentCode varchar, " +
                    "Name varchar, " +
                    "Icon varchar)";

    /**
     * 聊天记录表
     */
    private String friendsRecordingTableSql =
            "create table if not exists FriendsRecordingTable (" +
                    "_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "MsgId varchar, " +
                    "SenderAccount varchar, " +
                    "ReceiverAccount varchar, " +
                    "SendTime varchar, " +
                    "MsgType Interger, " +
                    "MsgContent varchar, " +
                    "ExtraData varchar, " +
                    "MyAccount varchar, " +
                    "UserAccount varchar, " +
                    "Path varchar, " +
                    "PathEx varchar)";


    /**
     * Lets callers open a helper with any file name, factory and version, separate from the shared
     * instance built by getInstance.
     */
    public AppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Returns the shared helper, creating it on first use with the application context, the file
     * name miaozhuan.db and version 7; raising that number makes the next open run onUpgrade.
     */
    public static AppDatabaseHelper getInstance(Context context) {
        // The first check without the lock keeps later calls lock-free; the second check inside
        // the lock stops two threads that both saw null from building two helpers.
        if (instance == null) {
            synchronized (AppDatabaseHelper.class) {
                if (instance == null) {
                    // Passing the application context means the helper does not keep a passed
                    // Activity alive.
                    instance = new AppDatabaseHelper(context.getApplicationContext(), "miaozhuan.db", null, 7);
                }
            }
            // Runs outside the lock on any call that found no instance, so two racing first calls
            // both write the same application context.
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Called by the framework when the database file is new; it creates the nine tables in the
     * order listed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        // A single try covers every statement, so if one fails its exception is printed and the
        // tables after it are not created.
        try {
            db.execSQL(areaTableSql);
            db.execSQL(locationTableSql);
            db.execSQL(searchRecordTableSql);
            db.execSQL(categoryLevel1TableSql);
            db.execSQL(categoryLevel2TableSql);
            db.execSQL(productHistoryTableSql);
            db.execSQL(mapInputHistoryTableSql);
            db.execSQL(industryTableSql);
            db.execSQL(friendsRecordingTableSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the stored version is below 7: every table is dropped and recreated empty whatever
     * oldVersion was, so all cached and history rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            return;
        }
        try {
            db.execSQL("drop table if exists AreaTable");
            db.execSQL("drop table if exists HistoryLocationTable");
            db.execSQL("drop table if exists SearchRecordTable");
            db.execSQL("drop table if exists HistoryCategoryLevel1Table");
            db.execSQL("drop table if exists HistoryCategoryLevel2Table");
            db.execSQL("drop table if exists ProductHistoryTable");
            db.execSQL("drop table if exists MapInputHistroy");
            db.execSQL("drop table if exists IndustryTable");
            db.execSQL("drop table if exists FriendsRecordingTable");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if a drop failed; because creation uses IF NOT EXISTS, a table whose drop
        // failed keeps its old columns.
        onCreate(db);
    }

    /**
     * Empties eight tables through the shared instance and keeps their schemas;
     * FriendsRecordingTable is not in the list, so chat records stay. An exception on one table is
     * printed and stops the deletes that follow it.
     */
    public static void clearAllTables(Context context) {
        try {
            AppDatabaseHelper helper = AppDatabaseHelper.getInstance(context);
            helper.deleteAll("AreaTable");
            helper.deleteAll("HistoryLocationTable");
            helper.deleteAll("SearchRecordTable");
            helper.deleteAll("HistoryCategoryLevel1Table");
            helper.deleteAll("HistoryCategoryLevel2Table");
            helper.deleteAll("ProductHistoryTable");
            helper.deleteAll("MapInputHistroy");
            helper.deleteAll("IndustryTable");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row with a DELETE that has no WHERE; the table name goes straight into the
     * SQL, and a missing table makes execSQL throw.
     */
    public void deleteAll(String tableName) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "DELETE FROM " + tableName + ";";
        db.execSQL(sql);
    }

    /**
     * A null or empty condition falls through to deleteAll and clears the whole table.
     */
    public void deleteWhere(String tableName, String where) throws Exception {
        String sql;
        if (TextUtils.isEmpty(where)) {
            deleteAll(tableName);
        } else {
            // The condition is spliced in verbatim, so string literals must already be quoted;
            // "Type = 1" on SearchRecordTable gives DELETE FROM SearchRecordTable WHERE Type = 1;.
            sql = "DELETE FROM " + tableName + " WHERE " + where + ";";
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql);
        }
    }

    /**
     * Returns the new row id narrowed to int, or -1 when SQLiteDatabase.insert reports failure
     * such as a UNIQUE clash, since insert catches the SQL error instead of throwing it.
     */
    public int insert2(String tableName, ContentValues content) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        int ret = (int) db.insert(tableName, "Null", content);
        return ret;
    }

    /**
     * Inserts every row inside one transaction and returns the row id of the last insert, or -1
     * for an empty list.
     */
    public int insertAll(String tableName, List<ContentValues> contents) throws Exception {
        int ret = -1;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (ContentValues content : contents) {
                // A row that insert rejects yields -1 without throwing, so the loop goes on and
                // the transaction still commits; ret reflects only the last row.
                ret = (int) db.insert(tableName, "Null", content);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception here, such as a null element, skips setTransactionSuccessful, so
            // endTransaction rolls back every row inserted so far; ret is returned as it stood.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Runs a complete SQL statement with no bound arguments; the caller must close the returned
     * Cursor.
     */
    public Cursor rawQuery2(String sql) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        return cursor;
    }

    /**
     * @param distinct      布尔值，指出输出的行是否应该唯一
     * @param tableName     字符串，用于SQL表名
     */
    public Cursor queryTable(
            boolean distinct,
            String tableName,
            String selection,
            String[] selectionArgs,
            String groupBy,
            String having,
            String orderBy,
            String limit) throws Exception {
        // Selects all columns; selectionArgs fill the ? placeholders in selection in order, and
        // the caller closes the Cursor.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(distinct, tableName, new String[]{"*"}, selection,
                selectionArgs, groupBy, having, orderBy, limit);
        return cursor;
    }

    /**
     * @param distinct      布尔值，指出输出的行是否应该唯一
     * @param tableName     字符串，用于SQL表名
     * @param selection     WHERE条件
     * @param groupBy       GROUP BY列
     * @param having        HAVING过滤器
     * @param orderBy       ORDER BY列
     * @param limit         分页（SQL中的limit和offset）
     * @return A {@link Cursor} object, which is positioned before the first entry. Note that
     * {@link Cursor}s are not synchronized, see the documentation for more details.
     * @see Cursor
     */
    public Cursor queryTableNoArgs(
            boolean distinct,
            String tableName,
            String selection,
            String groupBy,
            String having,
            String orderBy,
            String limit) throws Exception {
        // Like queryTable but with no bound arguments, so any values in selection must be written
        // inline as SQL literals.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(distinct, tableName, new String[]{"*"}, selection,
                null, groupBy, having, orderBy, limit);
        return cursor;
    }

    /**
     * limit follows SQLite LIMIT syntax: "10" returns the first ten rows, and "20,10" skips twenty
     * rows and returns ten.
     */
    public Cursor queryLimit(String tableName, String orderBy, String limit) throws Exception {
        return queryTableNoArgs(false, tableName, null, null, null, orderBy, limit);
    }

    public Cursor queryWhere(String tableName, String selection) throws Exception {
        // A null selection returns every row of the table, in no set order.
        return queryTableNoArgs(false, tableName, selection, null, null, null, null);
    }

    /**
     * 根据指定的条件查询记录，并用指定的新值替换其中的某些列。
     * 对于{@code whereClause}的意思，参见{@link #queryTableNoArgs(boolean, String, String, String, String, String, String)}文档。
     *
     * @param tableName
     *            要更新的表。
     * @param values
     *            新的列值。map中的key为列名，value为该列的值。
     * @param whereClause
     *            执行更新的条件。
     */
    public int update2(
            String tableName,
            ContentValues values,
            String whereClause) throws Exception {
        // Passes no arguments, so whereClause must hold literal values; a null whereClause updates
        // every row. Returns the number of rows changed.
        return updateWithArgs(tableName, values, whereClause, null);
    }

    /**
     * 根据指定的条件查询记录，并用指定的新值替换其中的某些列。
     * 对于{@code whereClause}的意思，参见{@link #queryTableNoArgs(boolean, String, String, String, String, String, String)}文档。
     *
     * @param tableName
     *            要更新的表。
     * @param values
     *            新的列值。map中的key为列名，value为该列的值。
     * @param whereClause
     *            执行更新的条件
     * @param whereArgs
     *            根据where参数使用占位符
     */
    public int updateWithArgs(
            String tableName,
            ContentValues values,
            String whereClause,
            String[] whereArgs) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        // Returns how many rows changed; whereArgs fill the ? placeholders in whereClause in
        // order.
        return db.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * 根据给定的列名和指定数值得到指定表中符合的数据行，然后返回行的列集。
     *
     * @param tableName
     *            表名
     * @param value
     *            要检索值
     * @param column
     *            要用于比较的列名
     */
    public List<ContentValues> findRowsByColumn(String tableName, String value, String column) {
        // If opening the database fails, db stays null; the rawQuery below then throws inside the
        // try, and the method returns an empty list.
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<ContentValues> content = new ArrayList<ContentValues>();
        // Table and column names are spliced into the SQL while the value is bound as a ?
        // argument; a null value becomes the string "null" through String.valueOf.
        String sqString = "select * from " + tableName + " where "
                + column + " = ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sqString, new String[]{String.valueOf(value)});
            while (cursor != null && cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Each column is read with getString, so numbers come back as text: a RegionId
                    // of 42 becomes "42", and a NULL column stays null.
                    contentValues.put(cursor.getColumnNames()[i], cursor.getString(i));
                }
                content.add(contentValues);
            }
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            // Any query error is printed and yields a new empty list, so callers cannot tell a
            // failure from no matches.
            return new ArrayList<ContentValues>();
        } finally {
            if (cursor != null) {
                // Closed in finally on both the success path and the error path; the rows were
                // already copied into ContentValues.
                cursor.close();
            }
        }
    }
}
