/*
 * Keeps one row per Weex module in the SQLite table "nativeweex" and maps rows to and from
 * WeexModule. The constructor only picks the database file name and builds a SQLiteOpenHelper; the
 * table is created by onCreate the first time a readable or writable database is requested.
 * queryModule and queryAllModules read rows, upsertModule updates by module name and inserts when
 * nothing matched, and deleteModules removes one module or every row. Each call reassigns the
 * shared database field, and the write paths close it in finally, so later calls reopen it through
 * the helper.
 */
package com.garlevo.app.weex.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.garlevo.app.util.json.JsonUtils;
import com.garlevo.app.utility.log.LoggerTool;

import java.util.HashMap;

/**
 * Store essential information into SQLite db.
 *
 * DataBase 类
 */

public class WeexDatabaseHelper {

    /**
     * The open helper reads dbName inside its super call, so dbName must be final before
     * openHelper runs, which is why the constructor sets the name first.
     */
    private Context context;
    private String dbName = "weexcache.db";
    /**
     * Holds whichever handle the most recent query or write opened; it is overwritten on every
     * call.
     */
    private SQLiteDatabase database;
    private WeexDbOpenHelper dbHelper;

    /**
     * DataBase Helper Class.
     *

     */
    public class WeexDbOpenHelper extends SQLiteOpenHelper {
        /**
         * Instantiates a new Data base helper.
         *
         * @param context the context
         */
        WeexDbOpenHelper(Context context) {
            // Schema version 3: changing this number makes onUpgrade drop and recreate the table,
            // which discards every cached module row.
            super(context, dbName, null, 3);
            LoggerTool.d("WeexDBHelper", "DataBaseHelper Initializing.");
        }


        @Override
        public void onCreate(SQLiteDatabase db) {

            // A SQLException here is only logged, so the table can be missing; later queries then
            // land in their own catch blocks and return null or false.
            try {

                LoggerTool.d("WeexDBHelper", "create table");

                // _id is the SQLite rowid alias. The module column has no UNIQUE constraint, so
                // one row per module holds only because upsertModule updates before it inserts.
                String createDb = "CREATE TABLE IF NOT EXISTS "
                        + WeexDbEntry.TABLE_NAME + " (" +
                        "_id" + " INTEGER PRIMARY KEY, " +

                        WeexDbEntry.COLUMN_NAME_MODULE + " TEXT, " +
                        WeexDbEntry.COLUMN_NAME_MD5 + " TEXT, " +
                        WeexDbEntry.COLUMN_NAME_VERSION + " TEXT, " +
                        WeexDbEntry.COLUMN_NAME_BUNDLE_URL + " TEXT, " +
                        WeexDbEntry.COLUMN_NAME_PAGE_CONFIG + " TEXT, " +
                        WeexDbEntry.COLUMN_NAME_PAGES + " TEXT, " +
                        WeexDbEntry.COLUMN_NAME_DEFAULT_CONFIG + " TEXT, " +
                        WeexDbEntry.COLUMN_NAME_WEEX_BASE_URL + " TEXT, " +
                        WeexDbEntry.COLUMN_NAME_FORCE + " TEXT" + ");"
                        ;
                db.execSQL(createDb);

            } catch (SQLException e) {
                LoggerTool.e("WeexDBHelper", e.getMessage());
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any real version change drops the table and recreates it through onCreate, so both
            // branches lose all stored rows.
            if (oldVersion == newVersion) {
                return;
            }

            if (oldVersion > newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + WeexDbEntry.TABLE_NAME);
                onCreate(db);

            } else {
                db.execSQL("DROP TABLE IF EXISTS " + WeexDbEntry.TABLE_NAME);
                onCreate(db);
            }
        }
    }

    /*
   Weex模块数据库配置
    */
    class WeexDbEntry {
        /**
         * Column names used by every query and by the CREATE statement; COLUMN_NAME_DEFAULT_CONFIG
         * is stored as "styleconfig". Because onCreate uses CREATE TABLE IF NOT EXISTS, renaming a
         * column here does not change an existing table until the schema version changes.
         */
        private static final String TABLE_NAME = "nativeweex";
        private static final String COLUMN_NAME_MODULE = "module";
        private static final String COLUMN_NAME_MD5 = "md5";
        private static final String COLUMN_NAME_VERSION = "version";
        private static final String COLUMN_NAME_BUNDLE_URL = "bundleurl";
        private static final String COLUMN_NAME_PAGE_CONFIG = "pageconfig";
        private static final String COLUMN_NAME_FORCE = "force";
        private static final String COLUMN_NAME_PAGES = "pages";
        private static final String COLUMN_NAME_DEFAULT_CONFIG = "styleconfig";
        private static final String COLUMN_NAME_WEEX_BASE_URL = "weex_base_url";

    }

    /**
     *
     * @param context the context
     * @param dbName 数据库名
     */
    public WeexDatabaseHelper(Context context, String dbName) {
        this.context = context;
        // Null or empty keeps "weexcache.db". WeexCacheRegistry reaches this through
        // WeexLocalCacheSource.removeModules with version + ".db", so version "5.2.0" gives a
        // database file named "5.2.0.db".
        if (!TextUtils.isEmpty(dbName)) {
            this.dbName = dbName;
        }

        openHelper();
    }

    /**
     * Creates the helper only once and opens no database; the first getReadableDatabase or
     * getWritableDatabase call does that.
     */
    private void openHelper() {
        if (dbHelper == null) {
            dbHelper = new WeexDbOpenHelper(context);

        }
    }

    /**
     *根据模块名称查询
     * @param module the module
     * @return the local cache info
     */
    public WeexModule queryModule(String module) {
        LoggerTool.d("WeexDBHelper", "getLocalCacheInfo()： " + module);
        Cursor cursor = null;
        try {
            // An empty name returns null before any database is opened; the finally block still
            // runs with a null cursor and does nothing.
            if (TextUtils.isEmpty(module)) {
                return null;
            }
            database = dbHelper.getReadableDatabase();

            String columnModule = WeexDbEntry.COLUMN_NAME_MODULE;

            String sortOrder = null;
            String groupBy = null;
            String having = null;
            String[] selectionArgs = {module};

            // The module name is bound through the "?" placeholder rather than joined into the
            // SQL, and all columns are selected.
            cursor = database.query(WeexDbEntry.TABLE_NAME, null, columnModule + "= ? ", selectionArgs, groupBy, having, sortOrder);

            if (cursor == null) {
                return null;
            }

            // Only the first matching row is used; when nothing matches, control falls through to
            // the final return of null.
            if (cursor.moveToFirst()) {

                // Returning from inside try still runs finally, so the cursor is closed; the read
                // path leaves the database handle open.
                return new WeexModule(cursor);
            }
        } catch (Exception e) {
            LoggerTool.e("WeexDBHelper", "getLocalCacheInfo()： " + e.getMessage());

        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     *  保存或更新模块
     * @param module
     * @return
     */
    public boolean upsertModule(WeexModule module) {
        if (module == null) {
            return false;
        }
        //数据库 字段：module------------------>模块名 排除h5
        String moduleName = module.getModuleName();

        //数据库 字段：md5------------------>模块文件 md5
        String fileMd5 = module.getFileMd5();

        //数据库 字段：version------------------>模块 版号
        String clientVersion = module.getVersion();
        //数据库 字段：bundleurl------------------>模块 远程bundle地址
        String bundleUrl = module.getBundleUrl();


        // Force may be null or empty; it is stored as is, and WeexCacheManager treats only "1" as
        // a forced update.
        String force = module.getForce();

        //数据库 字段：pageconfig------------------>模块 pages_config.json信息
        String pageConfig = module.getPageConfig() == null ? "" : module.getPageConfig().toString();
        // Default config and pages are stored as JSON text produced by JsonUtils.toJsonOrNull.
        String defaultMode = JsonUtils.toJsonOrNull(module.getDefaultConfig());
        String pagesText = JsonUtils.toJsonOrNull(module.getPages());
        //数据库 字段：weex_base_url------------------>模块 所有页面的基地址
        String weexurl = module.getWeexUrl();

        // Name, MD5, version and bundle URL are required: if any of them is empty the method
        // returns false and writes nothing.
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(fileMd5) || TextUtils.isEmpty(clientVersion) || TextUtils.isEmpty(bundleUrl)) {
            return false;
        }

        try {
            //根据模块名更新
            String whereClause = WeexDbEntry.COLUMN_NAME_MODULE + "= ? ";
            String[] whereArgs = {moduleName};
            database = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(WeexDbEntry.COLUMN_NAME_BUNDLE_URL, bundleUrl);
            values.put(WeexDbEntry.COLUMN_NAME_FORCE, force);
            values.put(WeexDbEntry.COLUMN_NAME_MD5, fileMd5);

            values.put(WeexDbEntry.COLUMN_NAME_MODULE, moduleName);
            values.put(WeexDbEntry.COLUMN_NAME_VERSION, clientVersion);
            values.put(WeexDbEntry.COLUMN_NAME_PAGE_CONFIG, pageConfig);



            values.put(WeexDbEntry.COLUMN_NAME_DEFAULT_CONFIG,defaultMode);

            values.put(WeexDbEntry.COLUMN_NAME_PAGES,pagesText);

            values.put(WeexDbEntry.COLUMN_NAME_WEEX_BASE_URL, weexurl);

            // Update first, keyed by module name; every row with that name is rewritten. Example:
            // the first save of "home" updates 0 rows and takes the insert branch, and a second
            // save updates 1 row.
            long updateRow = database.update(WeexDbEntry.TABLE_NAME, values, whereClause,
                    whereArgs);
            //没更新成功。。添加到数据库
            if (updateRow == 0) {
                long id = database.insert(WeexDbEntry.TABLE_NAME, null, values);
                // SQLiteDatabase.insert returns -1 on failure, so success is logged only for a
                // positive row id.
                if (id > 0) {
                    LoggerTool.i("WeexDBHelper", "insert cache data successful.");

                }
            } else {

                LoggerTool.i("WeexDBHelper", "update cache data successful.");
            }
        } catch (Exception e) {
            // Any exception while opening or writing makes the method return false.
            LoggerTool.d("WeexDBHelper", "update cache error ： " + e.getMessage());
            return false;

        } finally {

            // Closing after every write means the next operation reopens the database through
            // dbHelper.
            if (database != null) {
                database.close();
            }
        }

        return true;
    }

    /**
     * Query all hash map.
     *
     *
     * @return The mapping of all data in database.
     */
    public HashMap<String, WeexModule> queryAllModules() {

        Cursor cursor = null;
        try {


            database = dbHelper.getReadableDatabase();
            cursor = database.query(WeexDbEntry.TABLE_NAME, null, null, null, null, null, null);

            if (cursor == null) {
                return null;
            }

            // An empty table yields null rather than an empty map; WeexCacheManager.getModules
            // treats null and empty the same way.
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            HashMap<String, WeexModule> modules = new HashMap<>();
            // moveToNext starts before the first row, so every row is read; rows that share a
            // module name overwrite each other in the map, and the last one read wins.
            while (cursor.moveToNext()) {
                WeexModule module  = new WeexModule(cursor);
                modules.put(module.getModuleName(), module);
            }
            return modules;
        } catch (Exception e) {

            LoggerTool.e("WeexDBHelper", "getLocalCacheInfo()： " + e.getMessage());

        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     *
     * @param moduleName the module name, or empty to delete all rows
     */
    public void deleteModules(String moduleName) {
        try {
            String whereClause = null;
            String[] whereArgs = null;
            // A null or empty name leaves the where clause null, which deletes every row;
            // WeexLocalCacheSource.clearCache passes null for exactly this.
            if (!TextUtils.isEmpty(moduleName)) {
                whereClause = WeexDbEntry.COLUMN_NAME_MODULE
                        + "= ? ";
                whereArgs = new String[]{moduleName};
            }
            database = dbHelper.getWritableDatabase();

            database.delete(WeexDbEntry.TABLE_NAME, whereClause,
                    whereArgs);
            LoggerTool.i("WeexDBHelper", "delete cache data successful.");


        } catch (Exception e) {
            LoggerTool.d("WeexDBHelper", "update cache error ： " + e.getMessage());

        } finally {

            // Closed in finally whether or not the delete succeeded.
            if (database != null) {
                database.close();
            }
        }
    }
}
