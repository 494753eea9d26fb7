/*
 * Opens the app's single SQLite database on first use and creates its only table, which holds
 * measurements. getDatabase is synchronized, so the shared helper is built only once. Every call
 * returns the helper's writable database, which is opened lazily.
 */
package cn.valririo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valririo.common.manager.AppManager;

/**
 * 本地数据库 homedraw.db 的打开与建表。
 */
public class BaseDBOperation {
    private static final String DB_NAME = "homedraw.db";
    private static final int DB_VERSION = 1;
    protected static SQLiteOpenHelper helper;

    public static void initDB() {
        getDatabase();
    }

    protected static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(AppManager.getApplication(), DB_NAME, null, DB_VERSION) {
                // Runs only when the database file does not exist yet.
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE measure (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, distance TEXT)");
                }

                // Empty: raising DB_VERSION alone leaves an existing measure table unchanged.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
